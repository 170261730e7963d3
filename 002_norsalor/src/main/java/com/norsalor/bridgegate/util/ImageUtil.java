/*
 * Holds image file path strings for icons, status markers and screens, and provides utilities that
 * load an image, resize it and write it out with ImageIO. An image comes from a local file or an
 * http URL in resizeImage, or from a Base64 string in saveBase64StringAsImage. Both methods fill
 * the caller's map with the source type, width and height, then call getScaledInstance.
 * getScaledInstance delegates to copy, which draws the source onto a new white RGB image of the
 * requested size at a uniform scale. resizeImage first redraws the loaded image into a
 * screen-compatible image with toCompatibleImage, and main wraps resizeImage for command-line use
 * with JPEG output.
 */
package com.norsalor.bridgegate.util;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.FormatDescription;
import com.norsalor.util.FormatIdentification;
import com.norsalor.util.log.Log;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.commerce.util.BASE64Decoder;
import javax.imageio.ImageIO;

/**
 * Image Utility class.
 */

public class ImageUtil
{
   /**
    * This is the only final path field; every other path below is a non-final static String, so
    * any code can reassign one at run time and every later reader sees the new value.
    */
   public static final String imgJsonRootRecord = "/16/curly-braces.gif";
   
   /**
    * Paths under "/16/" pair with names ending in 16. Some names share one file:
    * imgNavigationResume16 and imgNavigationPlay16 both hold the Play path, so replacing that
    * image changes both.
    */
   public static String imgNavigationStop16 = "/16/Navigation Media Stop.gif";
   public static String imgTrackingReport16 = "/16/trackingreport.gif";
   public static String imgNavigationStepForward16 = "/16/NavigationStep.gif";
   public static String imgNavigationStepBackward16 = "/16/Navigation Media Step Backward.gif";
   public static String imgNavgiationRewind16 = "/16/Navigation Media Rewind.gif";
   public static String imgNavigationPlay16 = "/16/Navigation Media Play.gif";
   public static String imgNavigationPause16 = "/16/Navigation Media Pause.gif";
   public static String imgNavigationResume16 = "/16/Navigation Media Play.gif";
   public static String imgNavigationFastForward16 = "/16/Navigation Media Fast Forward.gif";
   public static String imgEmail16 = "/16/Email.gif";
   public static String imgSort_ARROW16 = "/16/Arrow_off.gif";     
   public static String imgSort_ARROWUP16 = "/16/Arrow_up.gif";   
   public static String imgSort_ARROWDOWN16 = "/16/Arrow_down.gif";
   
   /**
    * The 32 set follows the 16 set by folder but not always by file name:
    * imgNavigationStepForward16 uses NavigationStep.gif, while imgNavigationStepForward32 uses
    * "Navigation Media Step Forward.gif".
    */
   public static String imgNavigationStop32 = "/32/Navigation Media Stop.gif";
   public static String imgNavigationStepForward32 = "/32/Navigation Media Step Forward.gif";
   public static String imgNavigationStepBackward32 = "/32/Navigation Media Step Backward.gif";
   public static String imgNavgiationRewind32 = "/32/Navigation Media Rewind.gif";
   public static String imgNavigationPlay32 = "/32/Navigation Media Play.gif";
   public static String imgNavigationPause32 = "/32/Navigation Media Pause.gif";
   public static String imgNavigationFastForward32 = "/32/Navigation Media Fast Forward.gif";
   public static String imgEmail32 = "/32/Email.gif";
   public static String imgSort_ARROW32 = "/32/Arrow_off.gif";     
   public static String imgSort_ARROWUP32 = "/32/Arrow_up.gif";   
   public static String imgSort_ARROWDOWN32 = "/32/Arrow_down.gif";   
   
   /**
    * imgHelpIcon16 holds the same path as imgHelp16 further down, and imgHelpIconNew16 the same as
    * imgHelpNew16.
    */
   public static String imgHelpIcon16 = "/16/Help.gif";
   public static String imgHelpIconNew16 = "/16/help.png";
 
   public static String imgViewerIcon16 = "/16/Viewer Icon.gif";
   public static String imgTemplateViewerIcon16 = "/16/Tree View.gif";
   /**
    * imgNavigatorIcon16 and imgTemplateViewerIcon16 resolve to the same Tree View file.
    */
   public static String imgNavigatorIcon16 = "/16/Tree View.gif";
   public static String imgTextViewer16 = "/16/Text Viewer.gif";
   public static String imgHexViewer16 = "/16/Hex Viewer.gif";
   public static String imgExternalViewer16 = "/16/Find Text.gif";
   public static String imgExternalViewer32 = "/32/Find Text.gif";
   public static String imgPrint16 = "/16/Printer.gif";
   
   /**
    * Names containing "New" sit beside an older path for the same item; here the New 16 variant is
    * a .png while the New 32 variant stays a .gif, a pattern repeated in many pairs below.
    */
   public static String imgVisualWorkflow16 = "/16/VisualWorkflow.gif";
   public static String imgVisualWorkflowNew16 = "/16/visual.png";
   public static String imgVisualWorkflow32 = "/32/VisualWorkflow.gif";
   public static String imgVisualWorkflowNew32 = "/32/visualworkflow_new.gif";
   public static String imgResults16 = "/16/Document.gif";
   
   public static String imgBlackDot16 = "/16/Black Dot.gif";
       
   public static String imgCopy16 = "/16/Copy.gif";
   public static String imgPaste16 = "/16/Paste.gif";

   public static String imgMessageBoxErrorIcon32 = "/32/Symbol Error.gif";
   public static String imgMessageBoxInfoIcon32 = "/32/Symbol Chat.gif";
   
   /**
    * The splash and help screen paths have no size folder and sit directly under "/", with one
    * variant of each screen per branding suffix.
    */
   public static String imgApplicationIcon16 = "/16/BridgeGate.ico";
   public static String imgSplashScreen = "/SplashScreen.jpg";
   public static String imgSplashScreenHealth = "/SplashScreen_HEALTH.jpg";
   public static String imgSplashScreenClearsense = "/SplashScreen_CLEARSENSE.png";
   public static String imgHelpScreen = "/helpScreen.jpg";
   public static String imgHelpScreenHealth = "/helpScreenHealth.jpg";
   public static String imgHelpScreenClearsense = "/helpScreenClearsense.jpg";

   public static String imgWarning16 = "/16/Symbol Warning.gif";
   public static String imgCheck16 = "/16/Symbol Check.gif";
   public static String imgWizard16 = "/16/Wizard.gif";
   public static String imgDelete16 = "/16/Symbol Delete.gif";
   public static String imgMove16 = "/16/Move.gif";
   public static String imgRename16 = "/16/Rename.gif";
   public static String imgLoginNew32 = "/32/login.gif";
   /**
    * imgLogin32, imgLock16 and imgTransferLock16 all name a file called "Symbol Security.gif", in
    * the /32 and /16 folders respectively.
    */
   public static String imgLogin32 = "/32/Symbol Security.gif";
   public static String imgLock16 = "/16/Symbol Security.gif";
   public static String imgLockNew16 = "/16/login.png";
   public static String imgRoot16 = "/16/Root Tree Icon.gif";
   /**
    * imgRecord16, imgWorkflowGroup16 and imgFolder16 all resolve to /16/Folder.gif.
    */
   public static String imgRecord16 = "/16/Folder.gif";
   public static String imgWorkflowGroup16 = "/16/Folder.gif";
   public static String imgRecordMapping16 = "/16/Record Mapping.gif";
   public static String imgCompoundRecordMapping16 = "/16/Network Folder.gif";
   public static String imgClipboard16 = "/16/Clipboard.gif";
   
   public static String imgStatusFlagYellow16 = "/16/Status Flag Yellow.gif";
   public static String imgStatusFlagGreen16 = "/16/Status Flag Green.gif";
   public static String imgStatusFlagRed16 = "/16/Status Flag Red.gif";
   public static String imgStatusFlagBlue16 = "/16/Status Flag Blue.gif";

   public static String imgEditRule16 = "/16/Settings.gif";
   
   public static String imgElement16 = "/16/Element.gif";
   public static String imgElement32 = "/32/Element.gif";
   public static String imgElementLoop16 = "/16/Element Loop.gif";
   public static String imgElementLoop32 = "/32/Element Loop.gif";
   public static String imgConditionIF16 = "/16/Conditional_IF.gif";
   
   public static String imgLoopItem16 = "/16/LoopItem.gif";
   public static String imgLoopItem32 = "/32/LoopItem.gif";
   /**
    * This 24x16 file lives in the /16 folder; the 24x16 names throughout follow the same rule and
    * add a 24x16 suffix to the file name.
    */
   public static String imgLoopItem24x16 = "/16/LoopItem_24x16.gif";
   public static String imgLoopItemWithDecr = "/16/LoopItem_Decr.gif";
   
   
   public static String imgConditionELSE16 = "/16/Conditional_ELSE.gif";
   public static String imgConditionIF32 = "/32/Conditional_IF.gif";
   public static String imgConditionELSE32 = "/32/Conditional_ELSE.gif";   
   public static String imgTradingPartner16 = "/16/Trading Partner.gif";
   public static String imgTradingPartner32 = "/32/Trading Partner.gif";
   public static String imgVariable16 = "/16/Variable.gif";
   public static String imgVariableCollection16 = "/16/Variable Collection.gif";
   public static String imgVariable32 = "/32/Variable.gif";

   
   public static String imgAction16 = "/16/action_icon.gif";
   public static String imgAction32 = "/32/action_icon.gif";
   public static String imgComment16 = "/16/comment.gif";
   public static String imgComment32 = "/32/comment.gif";
   public static String imgTrackingReport32 = "/32/trackingreport.gif";
   public static String imgStop16 = "/16/stop.gif";
   public static String imgStop32 = "/32/stop.gif";
   public static String imgVariableCollection32 = "/32/Variable Collection.gif";
   public static String imgAttribute16 = "/16/Attribute.gif";
   public static String imgAttribute32 = "/32/Attribute.gif";
   public static String imgPlugin16 = "/16/Plugin.gif";
   public static String imgPlugin32 = "/32/Plugin.gif";
   public static String imgSequence16 = "/16/Sequence.gif";
   public static String imgCustomDBField16 = "/16/Coins.gif";
   public static String imgDatabaseColumn16 = "/16/Database Column.gif";
   public static String imgDatabaseColumnPrimary16 = "/16/Database Column Primary.gif";
   public static String imgDatabaseColumnUnique16 = "/16/DatabaseColumnUnique.gif";
   public static String imgField16 = "/16/Field.gif";
   public static String imgField32 = "/32/Field.gif";
   public static String imgFieldLoop16 = "/16/Field Loop.gif";
   public static String imgFieldLoop32 = "/32/Field Loop.gif";
   /**
    * Unlike most neighbours, the field group images are .jpg files, in both the 16 and 32 folders.
    */
   public static String imgFieldGroup16 = "/16/Field Group.jpg";
   public static String imgFieldGroup32 = "/32/Field Group.jpg";
   public static String imgFieldGroupLoop16 = "/16/Field Group Loop.gif";
   public static String imgFieldGroupLoop32 = "/32/Field Group Loop.gif";
   public static String imgLoop16 = "/16/Loop.gif";
   public static String imgQuestion16 = "/16/QuestionMark.gif";
   public static String imgGlobalSubstitution16 = "/16/Global Substitution.gif";
   public static String imgRenameInbound16 = "/16/Rename Inbound.gif";
   public static String imgReloadInbound16 = "/16/Reload Inbound.gif";
   public static String imgDeleteInbound16 = "/16/Delete Inbound.gif";
   public static String imgMoveInbound16 = "/16/Move Inbound.gif";
   public static String imgRenameOutbound16 = "/16/Rename Outbound.gif";
   public static String imgReloadOutbound16 = "/16/Reload Outbound.gif";
   public static String imgDeleteOutbound16 = "/16/Delete Outbound.gif";
   public static String imgMoveOutbound16 = "/16/Move Outbound.gif";
   public static String imgRenameWorkflow16 = "/16/Rename Workflow.gif";
   public static String imgReloadWorkflow16 = "/16/Reload Workflow.gif";
   public static String imgDeleteWorkflow16 = "/16/Delete Workflow.gif";
   public static String imgMoveWorkflow16 = "/16/Move Workflow.gif";
   
   public static String imgWorkflow16 = "/16/Objects.gif";
   public static String imgWorkflowNew16 = "/16/workflow.png";
   public static String imgWorkflow32 = "/32/Objects.gif";
   public static String imgWorkflowNew32 = "/32/workflow_new.gif";
   public static String imgInboundTemplate16 = "/16/Inbound Template.gif";
   public static String imgInboundTemplateNew16 = "/16/inbound.png";
   
   public static String imgOutboundTemplate16 = "/16/Outbound Template.gif";
   public static String imgOutboundTemplateNew16 = "/16/outbound.png";
   
   public static String imgError16 = "/16/Symbol Error.gif";
   public static String imgError32 = "/32/Symbol Error.gif";
   public static String imgDisabledSchedule16 = "/16/Disabled Clock Alarm.gif";
   public static String imgSchedule16 = "/16/Clock Alarm.gif";
   public static String imgScheduleNew16 = "/16/calendar.png";
   public static String imgSchedule32 = "/32/Clock Alarm.gif";
   public static String imgScheduleNew32 = "/32/calendar.gif";
   public static String imgServices16 = "/16/Globe.gif";
   public static String imgServicesNew16 = "/16/service.png";
   public static String imgServices32 = "/32/Globe.gif";
   public static String imgServicesNew32 = "/32/service.gif";   
   public static String imgRenameSchedule16 = "/16/Rename Schedule.gif";
   public static String imgReloadSchedule16 = "/16/Reload Schedule.gif";   
   public static String imgDeleteSchedule16 = "/16/Delete Schedule.gif";
   public static String imgSave32 = "/32/Save.gif";
   public static String imgSaveNew32 = "/32/save_new.gif";
   public static String imgSave16 = "/16/Save.gif";
   public static String imgSaveNew16 = "/16/save.png";
   public static String imgConfig16 = "/16/Configuration Tools.gif";
   public static String imgConfigNew16 = "/16/tools.png";
   public static String imgSSL16 = "/16/SSL.gif";
   public static String imgSSLNew16 = "/16/key.png";
   public static String imgUserGrp16 = "/16/User Group.gif";
   public static String imgSSL32 = "/32/SSL.gif";
   public static String imgHelp32 = "/32/Help.gif";
   public static String imgHelpNew32 = "/32/help_new.gif";
   public static String imgHelp16 = "/16/Help.gif";
   public static String imgHelpNew16 = "/16/help.png";
   public static String imgTest16 = "/16/Key.gif";
   public static String imgAccounts32 = "/32/User Group Business.gif";
   public static String imgAccountsNew32 = "/32/account.gif";
   public static String imgInboundTemplate32 = "/32/Inbound Template.gif";
   public static String imgInboundTemplateNew32 = "/32/inbound.gif";
   public static String imgOutboundTemplateNew32 = "/32/outbound.gif";
   public static String imgOutboundTemplate32 = "/32/Outbound Template.gif";
   public static String imgTestTemplate32 = "/32/Test Template.gif";
   public static String imgTestTemplateNew32 = "/32/testtemplate.gif";
   public static String imgTestTemplate16 = "/16/Test Template.gif";
   public static String imgTestTemplateNew16 = "/16/testtemplate.png";
   public static String imgTestWorkflow32 = "/32/Test Workflow.gif";
   public static String imgTestWorkflowNew32 = "/32/testworkflow.gif";
   public static String imgTestWorkflow16 = "/16/Test Workflow.gif";
   /**
    * imgTestWorkflowNew16 points to the same /16/workflow.png as imgWorkflowNew16.
    */
   public static String imgTestWorkflowNew16 = "/16/workflow.png";
   public static String imgTransfer32 = "/32/Network Harddisk.gif";
   public static String imgTransferNew32 = "/32/transfer.gif";
   public static String imgTransfer16 = "/16/Network Harddisk.gif";
   /**
    * imgTransferNew16 reuses /16/tools.png, the same file as imgConfigNew16.
    */
   public static String imgTransferNew16 = "/16/tools.png";
   public static String imgNewItem16 = "/16/New Item.gif";
   public static String imgGlobe16 = "/16/Globe.gif";
   public static String imgGlobeNew16 = "/16/globe.png";
   public static String imgFolder16 = "/16/Folder.gif";
   public static String imgFolder32 = "/32/Folder.gif";
   public static String imgPage16 = "/16/Document.gif";
   
   public static String imgLine = "/wizard_line.jpg";
   public static String imgBlackLine = "/blackLine.jpg";
   public static String imgBlueSwoosh = "/blueSwoosh.jpg";
   public static String imgExpress = "/express.jpg";
   public static String imgComputer16 = "/16/PC Desktop.gif";
   public static String imgTranslate16 = "/16/Analyze.gif";
   public static String imgTranslate32 = "/32/Analyze.gif";
   public static String imgNavigationArrowLeft16 = "/16/Navigation 1 Left Green.gif";
   
   public static String imgWorkflowLocked16 = "/16/Locked Workflow.gif";
   public static String imgInboundLocked16 = "/16/Locked Inbound Template.gif";
   public static String imgOutboundLocked16 = "/16/Locked Outbound Template.gif";
   public static String imgMagnifyingGlass16 = "/16/Symbol Search.gif";
   public static String imgMagnifyingGlassNew16 = "/16/search.png";
   
   public static String imgFind16 = "/16/Find.gif";
   public static String imgReplace16 = "/16/Replace_icon.gif";
   public static String imgDownArrowIcon16 = "/16/downArrow.gif";
   public static String imgUpArrowIcon16 = "/16/upArrow.gif";
   /**
    * These table-row and drag icons sit at the root rather than in a size folder, even where the
    * name ends in 16.
    */
   public static String imgDragDropIcon = "/dragDropIcon.gif";   
   public static String imgDeleteWorkflowGroup16 = "/16/Delete Workflow Group.gif";
   public static String imgRenameWorkflowGroup16 = "/16/Rename Workflow Group.gif";
   public static String imgQuickFieldAdd16 = "/16/QuickFieldAdd.gif";
   public static String imgQuickFieldAdd32 = "/32/QuickFieldAdd.gif";
   
   public static String imgTableRowBlank16 = "/tableRowBlank.gif";
   public static String imgTableRowBlankSmall16 = "/tableRowBlankSmall.gif";
   public static String imgTableRowCurrent16 = "/tableRowCurrent.gif";
   public static String imgTableRowNew16 = "/tableRowNew.gif";
   public static String imgTransferLock16 = "/16/Symbol Security.gif";
   public static String imgTransferUnlock16 = "/16/Symbol Security Unlocked.gif";
   public static String imgMinimize16 = "/16/minimize.gif";
   public static String imgMaximize16 = "/16/maximize.gif";
   public static String imgPopOut16 = "/16/popOut.gif";
   public static String imgCollapseAll16 = "/16/Collapse Up.gif";
   public static String imgCollapseAllNew16 = "/16/collapse.png";
   public static String imgExpandAll16 = "/16/Collapse Down.gif";
   public static String imgExpandAllNew16 = "/16/expand.png";
   public static String imgRevisionHistory16 = "/16/Revision History.gif";
   public static String imgCalendar16 = "/16/Calendar 2.gif";
   public static String imgArrowImage16 = "/16/Arrow Right.gif";
   
   public static String imgHideToolbarIcon16 = "/16/hideToolbar.gif";
   public static String imgShowToolbarIcon16 = "/16/showToolbar.gif";
   
   public static String inOutMapIcon = "/inOutMapIcon.gif";
   /**
    * The New mapping icon is taken from the /32 folder, while the older inOutMapIcon sits at the
    * root.
    */
   public static String inOutMapIconNew = "/32/mappinglines.gif";
   public static String imgDisplayAll16 = "/16/Show Lines.gif";
   public static String imgHideAll16 = "/16/Remove Lines.gif";
   
   public static String imgConnected = "/dbConnected.gif";
   public static String imgDisconnected = "/dbDisconnected.gif";
   public static String imgAddToTemplate = "/addToTemplate.gif";
   public static String imgAddFields = "/addFields.gif";
   
   // -----------------------------------------------------------------------------------------------------------------------------
   // les icones des statuts
   //
   public static String STATUS_COMPLETE_16 = "/16/STATUS_COMPLETE.gif";
   public static String STATUS_ERROR_16 = "/16/STATUS_ERROR.gif";
   public static String STATUS_ERROR_INPROGRESS_16 = "/16/STATUS_ERROR_INPROGRESS.gif";
   public static String STATUS_PROCESSING_16 = "/16/STATUS_PROCESSING.gif";
   public static String STATUS_QUEUED_16 = "/16/STATUS_QUEUED.gif";
   public static String STATUS_QUEUED_FOR_REPROCESS_16 = "/16/STATUS_QUEUED_FOR_REPROCESS.gif";
   public static String STATUS_REMOVED_FROM_QUEUE_16 = "/16/STATUS_REMOVED_FROM_QUEUE.gif";
   public static String STATUS_RESOLVED_16 = "/16/STATUS_RESOLVED.gif";
   public static String STATUS_SUCCESS_16 = "/16/STATUS_SUCCESS.gif";
   public static String STATUS_SUCCESS_NO_DATA_16 = "/16/STATUS_SUCCESS_NO_DATA.gif";
   public static String STATUS_TRANSLATION_ERRORS_16 = "/16/STATUS_TRANSLATION_ERRORS.gif";
   public static String STATUS_DISABLED_16 = "/16/STATUS_DISABLED.gif";
   public static String STATUS_NOT_EXECUTED_16 = "/16/STATUS_NOT_EXECUTED.gif";
   public static String STATUS_USER_CANCELLED_16 = "/16/STATUS_USER_CANCELLED.gif";
   public static String STATUS_VALIDATION_ERRORS_16 = "/16/STATUS_VALIDATION_ERRORS.gif";
   /**
    * Both UNKNOWN entries, here and in the 32 set, reuse the COMPLETE image file, so an unknown
    * status is drawn with the same icon as a complete one.
    */
   public static String STATUS_UNKNOWN_16 = "/16/STATUS_COMPLETE.gif";

   public static String STATUS_COMPLETE_32 = "/32/STATUS_COMPLETE.gif";
   public static String STATUS_DISABLED_32 = "/32/STATUS_DISABLED.gif";
   public static String STATUS_ERROR_32 = "/32/STATUS_ERROR.gif";
   public static String STATUS_NOT_EXECUTED_32 = "/32/STATUS_NOT_EXECUTED.gif";
   public static String STATUS_ERROR_INPROGRESS_32 = "/32/STATUS_ERROR_INPROGRESS.gif";
   public static String STATUS_PROCESSING_32 = "/32/STATUS_PROCESSING.gif";
   public static String STATUS_QUEUED_FOR_REPROCESS_32 = "/32/STATUS_QUEUED_FOR_REPROCESS.gif";
   public static String STATUS_QUEUED_32 = "/32/STATUS_QUEUED.gif";
   public static String STATUS_REMOVED_FROM_QUEUE_32 = "/32/STATUS_REMOVED_FROM_QUEUE.gif";
   public static String STATUS_RESOLVED_32 = "/32/STATUS_RESOLVED.gif";
   public static String STATUS_SUCCESS_32 = "/32/STATUS_SUCCESS.gif";
   public static String STATUS_SUCCESS_NO_DATA_32 = "/32/STATUS_SUCCESS_NO_DATA.gif";
   public static String STATUS_TRANSLATION_ERRORS_32 = "/32/STATUS_TRANSLATION_ERRORS.gif";
   public static String STATUS_USER_CANCELLED_32 = "/32/STATUS_USER_CANCELLED.gif";
   public static String STATUS_VALIDATION_ERRORS_32 = "/32/STATUS_VALIDATION_ERRORS.gif";
   public static String STATUS_UNKNOWN_32 = "/32/STATUS_COMPLETE.gif";
   
   // ---- BAM Icons ----
   public static String BAM_ICON_DEFAULT = "/bam/default.png";
   /**
    * These BAM paths all sit in the /bam folder and are .png files.
    */
   public static String BAM_ICON_COMMS = "/bam/comm.png";
   public static String BAM_ICON_ERROR = "/bam/error.png";
   public static String BAM_ICON_BROKEN_COMMS = "/bam/broken-com.png";
   public static String BAM_ICON_PROCESSING = "/bam/processing.png";
   public static String BAM_ICON_TIMECOMPLY = "/bam/time-compy.png";
   public static String BAM_ICON_GETDATA = "/bam/get-data.png";
   
   
  // --------------------------------------------- MODEL TREE WITH DESCRIPTION -----------------------------------------------------------------------------------
   public static String imgActionWithDescr16 = "/16/actionwithdescr.gif";
   /**
    * The description variants add "withdescr" to the base file name before the extension,
    * sometimes capitalised as in the Viewer Icon entry, and all use the /16 folder.
    */
   public static String imgPluginWithDescr16 = "/16/Pluginwithdescr.gif";
   public static String imgWorkflowWithDescr16 = "/16/Objectswithdescr.gif";
   public static String imgCommentWithDescr16 = "/16/commentwithdescr.gif";
   public static String imgConditionELSEWithDescr16 = "/16/Conditional_ELSEwithdescr.gif";
   public static String imgErrorWithDescr16 = "/16/Symbol Errorwithdescr.gif";
   public static String imgInboundTemplateWithDescr16 = "/16/Inbound Templatewithdescr.gif";
   public static String imgConditionIFWithDescr16 = "/16/Conditional_IFwithdescr.gif";
   public static String imgScheduleWithDescr16 = "/16/Clock Alarmwithdescr.gif";
   public static String imgDisabledScheduleWithDescr16 = "/16/Disabled Clock Alarmwithdescr.gif";
   public static String imgOutboundTemplateWithDescr16 = "/16/Outbound Templatewithdescr.gif";
   public static String imgTradingPartnerWithDescr16 = "/16/Trading Partnerwithdescr.gif";
   public static String imgTranslateWithDescr16 = "/16/Analyzewithdescr.gif";
   /**
    * imgDisableWorkflowIcon further down holds this same path.
    */
   public static String imgDisableWorkflowItem16 = "/16/Disable_Workflow_With_Viewer_Icon.gif";
   public static String imgItemListDisableWorkflowItem16 = "/16/ItemList_Disable_Workflow_Item_Icon.gif";
   public static String imgTranslateDisableWorkflowItem16 = "/16/Translate_Disable_Workflow_Item_Icon.gif";
   public static String imgGetDataDisableWorkflowItem16 = "/16/GetData_Disable_Workflow_Item_Icon.gif";
   public static String imgSendDataDisableWorkflowItem16 = "/16/SendData_Disable_Workflow_Item_Icon.gif";
   public static String imgPluginDisableWorkflowItem16 = "/16/Plugin_Disable_Workflow_Item_Icon.gif.gif";
   public static String imgCallWorkflowItemDisableWorkflowItem16 = "/16/CallWorkflow_Disable_Workflow_Item_Icon.gif";
   public static String imgVariableWithDescr16 = "/16/Variablewithdescr.gif";
   public static String imgVariableCollectionWithDescr16 = "/16/Variable Collectionwithdescr.gif";
   public static String imgViewerIconWithDescr16 = "/16/Viewer IconWithDescr.gif";
   public static String imgDisableWorkflowIcon = "/16/Disable_Workflow_With_Viewer_Icon.gif";
   
   public static String imgStopWithDescr16 = "/16/stopwithdescr.gif";
   public static String imgTrackingReportWithDescr16 = "/16/trackingreportwithdescr.gif";
   
   
   public static String imgAction24x16 = "/16/action_icon24x16.gif";
   public static String imgPlugin24x16 = "/16/Plugin24x16.gif";
   public static String imgWorkflow24x16 = "/16/Objects24x16.gif";
   public static String imgComment24x16 = "/16/comment24x16.gif";
   public static String imgConditionELSE24x16 = "/16/Conditional_ELSE24x16.gif";
   public static String imgError24x16 = "/16/Symbol Error24x16.gif";
   public static String imgInboundTemplate24x16 = "/16/Inbound Template24x16.gif";
   public static String imgConditionIF24x16 = "/16/Conditional_IF24x16.gif";
   public static String imgSchedule24x16 = "/16/Clock Alarm24x16.gif";
   public static String imgDisabledSchedule24x16 = "/16/Disabled Clock Alarm24x16.gif";
   public static String imgOutboundTemplate24x16 = "/16/Outbound Template24x16.gif";
   public static String imgTradingPartner24x16 = "/16/Trading Partner24x16.gif";
   public static String imgTranslate24x16 = "/16/Analyze24x16.gif";
   public static String imgVariable24x16 = "/16/Variable24x16.gif";
   public static String imgVariableCollection24x16 = "/16/Variable Collection24x16.gif";
   public static String imgViewerIcon24x16 = "/16/Viewer Icon24x16.gif";
   public static String imgWorkflowGroup24x16 = "/16/Folder24x16.gif";
   /**
    * imgRoot24x16 has its own file, while imgWorkflowGroup24x16 above and imgRecord24x16 below
    * share Folder24x16.gif.
    */
   public static String imgRoot24x16 = "/16/Root Tree Icon24x16.gif";
   public static String imgRecord24x16 = "/16/Folder24x16.gif";
   public static String imgStop24x16 = "/16/stop24x16.gif"; 
   public static String imgTrackingReport24x16 = "/16/imgtrackingreport24x16.gif";   
   public static String imgFieldLoop24x16 = "/16/Field Loop24x16.gif";
   public static String imgFieldGroupLoop24x16 = "/16/Field Group Loop24x16.gif";
   public static String imgFieldGroup24x16 = "/16/Field Group24x16.gif";
   public static String imgLoop24x16 = "/16/Loop24x16.gif";
   public static String imgJsonRootRecord24x16 = "/16/curly-braces24x16.gif";
   public static String imgElement24x16 = "/16/Element24x16.gif";
   public static String imgElementLoop24x16 = "/16/Element Loop24x16.gif";
   public static String imgCustomDBField24x16 = "/16/Coins24x16.gif";
   public static String imgAttribute24x16 = "/16/Attribute24x16.gif";
   public static String imgDatabaseColumnUnique24x16 = "/16/DatabaseColumnUnique24x16.gif";
   public static String imgDatabaseColumnPrimary24x16 = "/16/Database Column Primary24x16.gif";
   public static String imgDatabaseColumn24x16 = "/16/Database Column24x16.gif";
   public static String imgSequence24x16 = "/16/Sequence24x16.gif";
   public static String imgField24x16 = "/16/Field24x16.gif";
   public static String imgQuestion24x16 = "/16/QuestionMark24x16.gif";
   public static String imgCustomDBFieldWithDescr16 = "/16/Coinswithdescr.gif";
   public static String imgSequenceWithDescr16 = "/16/Sequencewithdescr.gif";
//   -------------------------------------------------------------------------------------------------------------------------------------------------------
   
//   Purpose:  This function resizes the image located in sourceFile. It is then saved to targetFile in its new size (based upon the width and
//             height parameters). The destination image type is based upon targetType.

//             sourceFile - Path of the source file, or an http:// URL
//             targetFile - File where the result should be saved
//             targetType - ImageIO format name of the result (jpeg, gif, etc.)
//             width - Width of the new image (0 keeps the source width)
//             height - Height of the new image (0 keeps the source height)
//             sourceImageStats - Receives the type, width and height of the source image
   
   public static void resizeImage(String sourceFile, String targetFile, 
         String targetType, int width, int height, HashMap<String,String> sourceImageStats) throws Exception, BridgeGateException
   {
      
      
      // The default screen configuration is fetched once and passed to both the conversion and the
      // scaling step; in a headless AWT environment getDefaultScreenDevice throws
      // HeadlessException.
      GraphicsConfiguration gc = getDefaultConfiguration();
      
      BufferedImage image = null;
      // The type name starts empty, so when format identification yields nothing it is later
      // stored as "unknown".
      String inputImageTypeName = "";

      if (sourceFile.toLowerCase().startsWith("http://"))
      {
         try
         {
            // A malformed URL string throws here, and the catch below reports it as a
            // file-not-found error.
            URL url = new URL(sourceFile);
            if (sourceFile == null || sourceFile.length() == 0)
            {
               throw new BridgeGateException(LocalizedText
               .encodeKey("IMAGE_PLG_FILE_NOT_FOUND") + sourceFile);
            }
            // The MIME type from identification is kept only for the stats map; reading and
            // decoding below do not depend on it.
            FormatDescription fd =  FormatIdentification.identify(url);
            if (fd != null)
            {
               inputImageTypeName = fd.getMimeType();
            }
            // ImageIO.read returns null when no registered reader recognises the data;
            // toCompatibleImage turns that null into a BridgeGateException, which the catch below
            // rewraps.
            image = toCompatibleImage(        
                  ImageIO.read(url),
                  gc );
         }
         catch (Exception e) {
            // Every failure in the URL branch, whether network, format or conversion, is rethrown
            // as the same file-not-found BridgeGateException with the source string and any
            // original message appended, so callers cannot tell these causes apart by exception
            // type.
            String msg = "";
            if (e.getMessage() != null)
            {
               msg = e.getMessage();
            }
            throw new BridgeGateException(LocalizedText
                        .encodeKey("IMAGE_PLG_FILE_NOT_FOUND") + sourceFile + " " + msg);
         }
      }
      else
      {
         // For a local path, a missing file fails before any read is attempted.
         File file = new File(sourceFile);
         if (!file.exists())
         {
            throw new BridgeGateException(LocalizedText
                  .encodeKey("IMAGE_PLG_FILE_NOT_FOUND") + sourceFile);
         }
         FormatDescription fd = FormatIdentification.identify(file);
         if (fd != null)
         {
            inputImageTypeName = fd.getMimeType();
         }
         // An IOException from ImageIO.read on this branch is not caught here and propagates
         // unwrapped through the throws clause; an undecodable file fails inside toCompatibleImage
         // instead.
         image = toCompatibleImage(
            ImageIO.read(file),
            gc );      
      }

      try
      {
         // The registered reader MIME types are collected only for the debug log.
         List<String> types =  Arrays.asList(ImageIO.getReaderMIMETypes());
         if (Log.isDebug(ImageUtil.class))
         {
            Log.debug(ImageUtil.class, "BufferedImage.getType() = " + image.getType());
            Log.debug(ImageUtil.class, "Input Image Type: " + inputImageTypeName );
            Log.debug(ImageUtil.class, "Registered ReaderMIMETypes:");
            for (int x = 0 ; x < types.size(); x++)
            {
               Log.debug(ImageUtil.class, types.get(x));
            }
         }
         
         // A MIME type such as "image/png" is reduced to "png" by removing "image/"; an empty or
         // null type is recorded as "unknown".
         if (inputImageTypeName != null && inputImageTypeName.length() > 0)
         {
            inputImageTypeName = inputImageTypeName.replace("image/", "");
         }
         else
         {
            inputImageTypeName = "unknown";
         }
         // The stats use the three IMAGE_SOURCE_* keys and describe the converted image, which
         // keeps the source width and height; a null map fails here with NullPointerException.
         sourceImageStats.put("IMAGE_SOURCE_TYPE", inputImageTypeName);
         sourceImageStats.put("IMAGE_SOURCE_WIDTH", image.getWidth() + "");
         sourceImageStats.put("IMAGE_SOURCE_HEIGHT", image.getHeight() + "");
         
         // Zero keeps the source size on that axis. For example, width 0 and height 100 on an
         // 800x600 source gives an 800x100 target; copy then uses scale min(1.0, 0.1667) = 0.1667
         // and draws about 133x100, leaving the rest white.
         if (width == 0)
         {
            width = image.getWidth();
         }
         if (height == 0)
         {
            height = image.getHeight();
         }
         // Any other width or height is used as is, and BufferedImage rejects non-positive
         // dimensions with IllegalArgumentException.
         image = getScaledInstance(image,width,height, gc);
         File target = new File(targetFile);
         // A bare file name has no parent, so nothing is created; otherwise missing directories
         // are made before writing.
         File parent = target.getParentFile();
         if (parent != null)
         {
            parent.mkdirs();
         }
         // targetType is an ImageIO format name such as "jpeg" or "png", and the written image is
         // the TYPE_INT_RGB result, so it carries no alpha.
         ImageIO.write(image, targetType, target);
      } 
      catch (IOException ioe)
      {
         // Only IOException in this block is wrapped as IMAGE_PLG_ERROR; runtime exceptions such
         // as those from scaling pass through unchanged.
         throw new BridgeGateException(LocalizedText
                     .encodeKey("IMAGE_PLG_ERROR") + ioe.getMessage());
      }
   }
      
   /** 
    * Main Method for the Utility. Used to resize an individual image
    * @param args sourceFile, targetFile, width and height
    */
   public static void main(String[] args) 
   {
      ImageIO.getReaderMIMETypes();
      ImageIO.getWriterMIMETypes();

      // Fewer than four arguments prints the usage text and exits with status 3; arguments after
      // the fourth are ignored.
      if (args.length < 4) 
      {
         System.out.println("");
         System.out.println("Usage:");
         System.out.println("");
         System.out.println("  java com.norsalor.bridgegate.gui.util.ImageUtil [sourceFile] [targetFile] [width] [height]");
         System.out.println("");
         System.out.println("  [sourceFile]...............Pass in the absolute path to the jpg file you want to resize");
         System.out.println("                             OR - You can pass in an http:// URL");
         System.out.println("  [targetFile]..............Pass in the absolute path to the jpg file you want to save as");
         System.out.println("  [width]..............................................Pass in the width of the new image");
         System.out.println("  [height]........................................Pass in the height of the new image");
         System.exit(3);
      }
      
      int width = 0;
      int height = 0;
      try 
      {
         // A non-integer width or height exits with status 1; zero is accepted and means keep that
         // source dimension, as in resizeImage.
         width = Integer.parseInt(args[2]);
         height = Integer.parseInt(args[3]);
      } 
      catch (NumberFormatException e) 
      {
         System.out.println("Please enter a valid Integer for the width and height.");
         System.exit(1);
      }
   
      try 
      {
         // The command line always writes JPEG and discards the stats map; a failure prints its
         // message and stack trace instead of setting an exit status.
         ImageUtil.resizeImage(args[0], args[1], "jpeg", width, height, new HashMap<String,String>());
      } 
      catch (Exception e) 
      {
         System.out.println("Unable to resize image: " + e.getMessage());
         e.printStackTrace();
      }
   }
   
   /**
    * Returns the configuration of the default screen device from the local graphics environment;
    * the other helpers fall back to it when given a null configuration.
    */
   private static GraphicsConfiguration getDefaultConfiguration() 
   {
        GraphicsEnvironment ge = 
        GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gd = ge.getDefaultScreenDevice();
        return gd.getDefaultConfiguration();
    }
   
   private static BufferedImage toCompatibleImage(BufferedImage image,
      GraphicsConfiguration gc) throws Exception
   // Returns a buffered image, compatible with the graphics configuration, holding the contents of the image.
   {
     // A null configuration is replaced by the default one, so callers may pass null.
     if (gc == null)
      {
         gc = getDefaultConfiguration();
      }
      // A null image, which is what ImageIO.read gives for unrecognised data, is reported as a
      // file-not-found error with no file name.
      if (image == null)
      {
         throw new BridgeGateException(
            LocalizedText.encodeKey("IMAGE_PLG_FILE_NOT_FOUND"));
      }
      int w = image.getWidth();
      int h = image.getHeight();
      // The source transparency mode is kept, so alpha survives this step and is only dropped
      // later by the RGB target in getScaledInstance.
      int transparency = image.getColorModel().getTransparency();
      // The new image has the source width and height and the device's preferred pixel layout;
      // drawing with a null transform copies the source pixel for pixel at the origin.
      BufferedImage result = gc.createCompatibleImage(w, h, transparency);
      Graphics2D g2 = result.createGraphics();
      g2.drawRenderedImage(image, null);
      // Disposing the graphics context releases its resources; the result is complete once drawing
      // returns.
      g2.dispose();
      return result;
   }
  
   private static BufferedImage getScaledInstance(BufferedImage sourceImage,
         int width, int height, GraphicsConfiguration gc) 
//   This method scales an image to an RGB image of the passed size
   {
      // width and height are the exact output size; keeping the aspect ratio is left to copy.
      if (gc == null) 
      {
         gc = getDefaultConfiguration();
      }
      sourceImage.getColorModel().getTransparency();
      // The target is always TYPE_INT_RGB, so transparent source pixels end up over the white
      // background that copy paints first.
      BufferedImage targetImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      return copy(sourceImage, targetImage);
      
  }
  
  private static BufferedImage copy( BufferedImage source, BufferedImage target)
  {
     // Draws source into target at one uniform scale, anchored at the top-left corner, and returns
     // the same target object it was given.
     Graphics2D g2 = target.createGraphics();
     
     g2.setBackground(Color.WHITE);
     g2.setColor(Color.WHITE);
     // The fill comes before drawing so uncovered and transparent areas end up white instead of
     // the black that a new TYPE_INT_RGB image starts with.
     g2.fillRect(0, 0, target.getWidth(), target.getHeight());

     
     // Bicubic interpolation is requested so that scaled pixels are blended from nearby source
     // pixels.
     g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
     // Both sizes go to standard output on every call, whatever the Log debug setting.
     System.out.println("target: " + target.getWidth() + "," + target.getHeight());
     System.out.println("source: " + source.getWidth() + "," + source.getHeight());
     
     // The scale is uniform on both axes and is the smaller of the two axis ratios, so the
     // aspect ratio is kept. For example, a 400x200 source into a 100x100 target gives scalex 0.25
     // and scaley 0.5; scalex is smaller, so 0.25 is used and the image is drawn at 100x50.
     double scalex = (double) target.getWidth()/ source.getWidth();
     double scaley = (double) target.getHeight()/ source.getHeight();
     
     double scaleToUse = 0;
     
     // Equal ratios take the else branch and use scaley. Whatever part of the target the
     // scaled source does not cover stays the white set by the fill above, and anything past the
     // target edges is clipped.
     if (scalex < scaley)
     {
        scaleToUse = scalex;      
     }
     else
     {
        scaleToUse = scaley;      
     }
     // The transform scales about the origin, so the drawn image sits in the top-left corner
     // rather than centred; the 100x50 drawing from the example above covers rows 0 to 49, and
     // rows 50 to 99 stay white.
     AffineTransform xform = 
       AffineTransform.getScaleInstance(scaleToUse, scaleToUse);
       g2.drawRenderedImage(source, xform);
     g2.dispose();
     // The returned image is the target passed in, now drawn on.
     return target;
    
  }
  
  
  /**
   * method to convert a base64 String representation (data) of an image into a buffered image and return it.
   */
  public static BufferedImage decodeToImage(String imageString) {
    // The image stays null whenever decoding or reading fails; the exception is printed to
    // standard error and swallowed, so callers get null rather than an exception.
    BufferedImage image = null;
    try 
    {
      BASE64Decoder decoder = new BASE64Decoder();
      byte[] imageByte = decoder.decodeBuffer(imageString);
      ByteArrayInputStream bis = new ByteArrayInputStream(imageByte);
      // ImageIO.read on the byte stream also returns null without throwing when no registered
      // reader recognises the decoded bytes.
      image = ImageIO.read(bis);
      // Closing a ByteArrayInputStream has no effect, so skipping it on the exception path leaves
      // nothing open.
      bis.close();
      
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
    }
    return image;
  }

  /*
   * Save a Base64 Encoded Image as a physical image on the file system
   */
  public static void saveBase64StringAsImage(String imageString, String targetFile, 
         String targetType, int width, int height, HashMap<String,String> sourceImageStats) throws Exception, BridgeGateException
  {  
      // Works like resizeImage, but the image comes from a Base64 string; the same default
      // configuration is passed to the scaling step.
      GraphicsConfiguration gc = getDefaultConfiguration();
      // This name is never set from the decoded data, so IMAGE_SOURCE_TYPE is always stored as
      // "unknown".
      String inputImageTypeName = "";
      // Unlike resizeImage, a null stats map is replaced here by a local one, so callers may pass
      // null and simply receive no stats.
      if (sourceImageStats == null)
      {
         sourceImageStats = new HashMap<String,String>();
      }
      // The decoded image goes straight to scaling without the toCompatibleImage step that
      // resizeImage uses, so copy draws from whatever pixel type ImageIO produced.
      BufferedImage image = decodeToImage(imageString);
      try
      {
         // As in resizeImage, the reader MIME types are gathered only for the debug log.
         List<String> types =  Arrays.asList(ImageIO.getReaderMIMETypes());
         if (Log.isDebug(ImageUtil.class))
         {
            Log.debug(ImageUtil.class, "BufferedImage.getType() = " + image.getType());
            Log.debug(ImageUtil.class, "Input Image Type: " + inputImageTypeName );
            Log.debug(ImageUtil.class, "Registered ReaderMIMETypes:");
            for (int x = 0 ; x < types.size(); x++)
            {
               Log.debug(ImageUtil.class, types.get(x));
            }
         }
         
         if (inputImageTypeName != null && inputImageTypeName.length() > 0)
         {
            inputImageTypeName = inputImageTypeName.replace("image/", "");
         }
         else
         {
            inputImageTypeName = "unknown";
         }
         // The width and height recorded here are those of the decoded image before scaling.
         sourceImageStats.put("IMAGE_SOURCE_TYPE", inputImageTypeName);
         sourceImageStats.put("IMAGE_SOURCE_WIDTH", image.getWidth() + "");
         sourceImageStats.put("IMAGE_SOURCE_HEIGHT", image.getHeight() + "");
         
         // Zero keeps the decoded size on that axis, with the same aspect-preserving draw as
         // resizeImage.
         if (width == 0)
         {
            width = image.getWidth();
         }
         if (height == 0)
         {
            height = image.getHeight();
         }
         image = getScaledInstance(image,width,height, gc);
         File target = new File(targetFile);
         // Missing parent directories are created first, and a bare file name needs none.
         File parent = target.getParentFile();
         if (parent != null)
         {
            parent.mkdirs();
         }
         // The result is the RGB image from getScaledInstance, written in the ImageIO format named
         // by targetType.
         ImageIO.write(image, targetType, target);
      } 
      catch (IOException ioe)
      {
         // Only IOException from this block is wrapped as IMAGE_PLG_ERROR; other exceptions
         // propagate unchanged.
         throw new BridgeGateException(LocalizedText
                     .encodeKey("IMAGE_PLG_ERROR") + ioe.getMessage());
      }
  }
  
}
