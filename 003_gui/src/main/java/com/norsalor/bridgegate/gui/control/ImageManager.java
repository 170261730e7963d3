/*
 * Loads the GUI's icons and pictures once, as SWT images held in public static constants, and also
 * hands out SWT cursors. The work happens during class initialization: the Display, resource
 * folder and look flag are read from Session first, then each constant's initializer calls one of
 * two private loaders. A loader builds a classpath path under images/, decodes the file, creates
 * the Image on the shared Display and records it in imageMap under its relative file name. A
 * failed load is logged and leaves that constant null instead of stopping initialization. A main
 * method writes an HTML table previewing every public String path that ImageUtil declares.
 */
package com.norsalor.bridgegate.gui.control;

import com.norsalor.bridgegate.util.ImageUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

/**
 * Every image here is created the first time any member of this class is touched, including a run
 * of main. Session is read once at that moment, so later changes to its attributes are not seen by
 * the already loaded constants.
 */
public class ImageManager {
    /**
     * Static fields initialize in textual order, so this field and the settings below it must stay
     * declared above the image constants, because the loaders read them while those constants are
     * being assigned. The attribute is cast straight to Display, so a missing attribute leaves it
     * null.
     */
    static Display display = (Display) Session.getAttribute("DISPLAY");

    /**
     * Keyed by the relative file name passed to a loader, such as "/16/curly-braces.gif", not by
     * the full resource path. Only successful loads are added. When two constants load the same
     * file, each gets its own Image, and put replaces the earlier entry, so the map keeps the one
     * created later.
     */
    public static final HashMap<String, Image> imageMap = new HashMap<String, Image>();

    /**
     * Falls back to "en" when the attribute is absent. Any non-null value is cast to String, so a
     * value of another type throws ClassCastException during class initialization.
     */
    static String resourcePath = (Session.getAttribute("RESOURCE_PATH") != null) ? (String) Session
            .getAttribute("RESOURCE_PATH") : "en";

    /**
     * Every loader path is "images/" + this + file name. With the default "en" and
     * "/16/curly-braces.gif", the resource read is "images/en/4.0/16/curly-braces.gif", so file
     * names must carry their own leading slash.
     */
    static String resourcePath40 = resourcePath + "/4.0";

    /**
     * The comparison is case-sensitive and tolerates null: only the exact string "TRUE" selects
     * the alternate files, while null, "true" or anything else keeps the default set. The value is
     * fixed for the life of the loaded class.
     */
    public static boolean isNewLook = "TRUE".equals(ClientController.getAlphaNewLook());

    /**
     * Each call allocates a new SWT Cursor on the shared Display rather than reusing one, and SWT
     * cursors hold native resources. The argument is one of the SWT.CURSOR_ shape constants, as in
     * the two cursor fields further down.
     */
    public static final Cursor getCursor(int type) {
        return new Cursor(display, type);
    }

    /**
     * Loads an image with transparency: a mask is derived from the decoded data, and the Image is
     * built from source plus mask so that masked pixels draw transparent. On success the image is
     * cached and returned. On any exception, including a file absent from the classpath, it logs
     * and returns null, so the calling constant stays null and users must allow for that.
     */
    private static Image getTransparentImage(String filename) {
        String fullFileName = "images/" + resourcePath40 + filename;
        try {
            // getSystemResourceAsStream searches the system class loader's classpath and returns
            // null for a missing file. ImageData rejects a null stream by throwing, which lands in
            // the catch below.
            ImageData imgData = new ImageData(ClassLoader.getSystemResourceAsStream(fullFileName));
            // When the data has no transparency, SWT returns an opaque mask, so the result then
            // looks the same as a plain Image.
            ImageData maskData = imgData.getTransparencyMask();
            Image image = new Image(display, imgData, maskData);

            // Stored under the short name rather than fullFileName, so map keys do not depend on
            // the resource folder.
            imageMap.put(filename, image);
            return image;
        } catch (Exception e) {
            // Failures are written to standard output here, whereas getImage writes the same
            // messages to standard error.
            System.out.println("<ImageManager> Unable to locate resource: " + fullFileName);
            System.out.println("<ImageManager> Please ensure the resources.jar file is in your classpath.");
            e.printStackTrace();
            // Returning null instead of rethrowing keeps one missing file from failing the static
            // initialization. Such a failure would make every later use of ImageManager throw.
            return null;
        }
    }

    /**
     * Loads an image without a mask, so every pixel is drawn as stored. It is used for the
     * application icon, the splash and help screens, and line artwork. Caching into imageMap and
     * returning null on failure work as in getTransparentImage.
     */
    private static Image getImage(String filename) {
        String fullFileName = "images/" + resourcePath40 + filename;
        // Prints the full resource path on every load, before it is known whether the file exists.
        System.out.println("FullFile Name" + fullFileName);
        try {
            ImageData imgData = new ImageData(ClassLoader.getSystemResourceAsStream(fullFileName));
            Image image = new Image(display, imgData);

            imageMap.put(filename, image);
            return image;
        } catch (Exception e) {
            System.err.println("<ImageManager> Unable to locate resource: " + fullFileName);
            System.err.println("<ImageManager> Please ensure the resources.jar file is in your classpath.");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each constant below is assigned once, during class initialization, by its loader. Because
     * the fields are final, a null from a failed load stays for the life of the class.
     */
    public static final Image imgTradingPartner16 = getTransparentImage(ImageUtil.imgTradingPartner16);

    public static final Image imgTradingPartner32 = getTransparentImage(ImageUtil.imgTradingPartner32);

    public static final Image imgEmail16 = getTransparentImage(ImageUtil.imgEmail16);

    public static final Image imgEmail32 = getTransparentImage(ImageUtil.imgEmail32);

    public static final Image imgSortArrow16 = getTransparentImage(ImageUtil.imgSort_ARROW16);

    public static final Image imgSortArrowUp16 = getTransparentImage(ImageUtil.imgSort_ARROWUP16);

    public static final Image imgSortArrowDown16 = getTransparentImage(ImageUtil.imgSort_ARROWDOWN16);

    public static final Image imgSortArrow32 = getTransparentImage(ImageUtil.imgSort_ARROW32);

    public static final Image imgSortArrowUp32 = getTransparentImage(ImageUtil.imgSort_ARROWUP32);

    public static final Image imgSortArrowDown32 = getTransparentImage(ImageUtil.imgSort_ARROWDOWN32);

    /**
     * When isNewLook is set, the New file is loaded instead. Only the chosen file is read and
     * cached, so imageMap holds one of the two names, never both.
     */
    public static final Image imgHelpIcon16 = getTransparentImage(isNewLook ? ImageUtil.imgHelpIconNew16
            : ImageUtil.imgHelpIcon16);

    public static final Image imgViewerIcon16 = getTransparentImage(ImageUtil.imgViewerIcon16);

    public static final Image imgTemplateViewerIcon16 = getTransparentImage(ImageUtil.imgTemplateViewerIcon16);

    public static final Image imgNavigatorIcon16 = getTransparentImage(ImageUtil.imgNavigatorIcon16);

    public static final Image imgTextViewer16 = getTransparentImage(ImageUtil.imgTextViewer16);

    public static final Image imgHexViewer16 = getTransparentImage(ImageUtil.imgHexViewer16);

    public static final Image imgExternalViewer16 = getTransparentImage(ImageUtil.imgExternalViewer16);

    public static final Image imgExternalViewer32 = getTransparentImage(ImageUtil.imgExternalViewer32);

    public static final Image imgPrint16 = getTransparentImage(ImageUtil.imgPrint16);

    public static final Image imgVisualWorkflow16 = getTransparentImage(isNewLook ? ImageUtil.imgVisualWorkflowNew16
            : ImageUtil.imgVisualWorkflow16);

    public static final Image imgVisualWorkflow32 = getTransparentImage(isNewLook ? ImageUtil.imgVisualWorkflowNew32
            : ImageUtil.imgVisualWorkflow32);

    public static final Image imgResults16 = getTransparentImage(ImageUtil.imgResults16);

    public static final Image imgBlackDot16 = getTransparentImage(ImageUtil.imgBlackDot16);

    public static final Image imgCopy16 = getTransparentImage(ImageUtil.imgCopy16);

    /**
     * This constant loads ImageUtil.imgPage16, the same file imgPage16 loads further down. The two
     * constants are therefore separate Image objects of one picture, and imageMap ends up with
     * imgPage16's copy under that name.
     */
    public static final Image imgPaste16 = getTransparentImage(ImageUtil.imgPage16);

    public static final Image imgMessageBoxErrorIcon32 = getTransparentImage(ImageUtil.imgMessageBoxErrorIcon32);

    public static final Image imgMessageBoxInfoIcon32 = getTransparentImage(ImageUtil.imgMessageBoxInfoIcon32);

    /**
     * Loaded through getImage, so no transparency mask is derived for the application icon.
     */
    public static final Image imgApplicationIcon16 = getImage(ImageUtil.imgApplicationIcon16);

    /**
     * The three splash and three help screen images are also loaded opaque, and all six are
     * decoded at class initialization whether or not they are ever shown.
     */
    public static final Image imgSplashScreen = getImage(ImageUtil.imgSplashScreen);

    public static final Image imgSplashScreenHealth = getImage(ImageUtil.imgSplashScreenHealth);

    public static final Image imgSplashScreenClearsense = getImage(ImageUtil.imgSplashScreenClearsense);
    
    public static final Image imgHelpScreen = getImage(ImageUtil.imgHelpScreen);

    public static final Image imgHelpScreenHealth = getImage(ImageUtil.imgHelpScreenHealth);

    public static final Image imgHelpScreenClearsense = getImage(ImageUtil.imgHelpScreenClearsense);

    public static final Image imgWarning16 = getTransparentImage(ImageUtil.imgWarning16);

    public static final Image imgCheck16 = getTransparentImage(ImageUtil.imgCheck16);

    public static final Image imgWizard16 = getTransparentImage(ImageUtil.imgWizard16);

    public static final Image imgDelete16 = getTransparentImage(ImageUtil.imgDelete16);

    public static final Image imgRename16 = getTransparentImage(ImageUtil.imgRename16);

    public static final Image imgMove16 = getTransparentImage(ImageUtil.imgMove16);

    public static final Image imgLogin32 = getTransparentImage(isNewLook ? ImageUtil.imgLoginNew32
            : ImageUtil.imgLogin32);

    public static final Image imgLock16 = getTransparentImage(isNewLook ? ImageUtil.imgLockNew16 : ImageUtil.imgLock16);

    public static final Image imgRoot16 = getTransparentImage(ImageUtil.imgRoot16);

    public static final Image imgRecord16 = getTransparentImage(ImageUtil.imgRecord16);

    public static final Image imgWorkflowGroup16 = getTransparentImage(ImageUtil.imgWorkflowGroup16);

    public static final Image imgRecordMapping16 = getTransparentImage(ImageUtil.imgRecordMapping16);

    public static final Image imgCompoundRecordMapping16 = getTransparentImage(ImageUtil.imgCompoundRecordMapping16);

    public static final Image imgEditRule16 = getTransparentImage(ImageUtil.imgEditRule16);

    public static final Image imgElement16 = getTransparentImage(ImageUtil.imgElement16);

    public static final Image imgElementLoop16 = getTransparentImage(ImageUtil.imgElementLoop16);

    public static final Image imgConditionIF16 = getTransparentImage(ImageUtil.imgConditionIF16);

    public static final Image imgConditionELSE16 = getTransparentImage(ImageUtil.imgConditionELSE16);

    public static final Image imgConditionIF32 = getTransparentImage(ImageUtil.imgConditionIF32);

    public static final Image imgConditionELSE32 = getTransparentImage(ImageUtil.imgConditionELSE32);

    public static final Image imgLoopItem16 = getTransparentImage(ImageUtil.imgLoopItem16);

    public static final Image imgLoopItem32 = getTransparentImage(ImageUtil.imgLoopItem32);

    public static final Image imgVariable32 = getTransparentImage(ImageUtil.imgVariable32);

    public static final Image imgVariableCollection32 = getTransparentImage(ImageUtil.imgVariableCollection32);

    public static final Image imgVariable16 = getTransparentImage(ImageUtil.imgVariable16);

    public static final Image imgVariableCollection16 = getTransparentImage(ImageUtil.imgVariableCollection16);

    public static final Image imgAttribute16 = getTransparentImage(ImageUtil.imgAttribute16);

    public static final Image imgPlugin16 = getTransparentImage(ImageUtil.imgPlugin16);

    public static final Image imgPlugin32 = getTransparentImage(ImageUtil.imgPlugin32);

    public static final Image imgSequence16 = getTransparentImage(ImageUtil.imgSequence16);

    public static final Image imgCustomDBField16 = getTransparentImage(ImageUtil.imgCustomDBField16);

    public static final Image imgDatabaseColumn16 = getTransparentImage(ImageUtil.imgDatabaseColumn16);

    public static final Image imgDatabaseColumnPrimary16 = getTransparentImage(ImageUtil.imgDatabaseColumnPrimary16);

    public static final Image imgDatabaseColumnUnique16 = getTransparentImage(ImageUtil.imgDatabaseColumnUnique16);

    public static final Image imgField16 = getTransparentImage(ImageUtil.imgField16);

    public static final Image imgFieldLoop16 = getTransparentImage(ImageUtil.imgFieldLoop16);

    public static final Image imgFieldGroup16 = getTransparentImage(ImageUtil.imgFieldGroup16);

    public static final Image imgFieldGroupLoop16 = getTransparentImage(ImageUtil.imgFieldGroupLoop16);

    public static final Image imgLoop16 = getTransparentImage(ImageUtil.imgLoop16);

    public static final Image imgClipboard16 = getTransparentImage(ImageUtil.imgClipboard16);

    public static final Image imgQuestion16 = getTransparentImage(ImageUtil.imgQuestion16);

    public static final Image imgGlobalSubstitution16 = getTransparentImage(ImageUtil.imgGlobalSubstitution16);

    public static final Image imgRenameInbound16 = getTransparentImage(ImageUtil.imgRenameInbound16);

    public static final Image imgReloadInbound16 = getTransparentImage(ImageUtil.imgReloadInbound16);

    public static final Image imgDeleteInbound16 = getTransparentImage(ImageUtil.imgDeleteInbound16);

    public static final Image imgMoveInbound16 = getTransparentImage(ImageUtil.imgMoveInbound16);

    public static final Image imgRenameOutbound16 = getTransparentImage(ImageUtil.imgRenameOutbound16);

    public static final Image imgReloadOutbound16 = getTransparentImage(ImageUtil.imgReloadOutbound16);

    public static final Image imgDeleteOutbound16 = getTransparentImage(ImageUtil.imgDeleteOutbound16);

    public static final Image imgMoveOutbound16 = getTransparentImage(ImageUtil.imgMoveOutbound16);

    public static final Image imgRenameWorkflow16 = getTransparentImage(ImageUtil.imgRenameWorkflow16);

    public static final Image imgReloadWorkflow16 = getTransparentImage(ImageUtil.imgReloadWorkflow16);

    public static final Image imgDeleteWorkflow16 = getTransparentImage(ImageUtil.imgDeleteWorkflow16);

    public static final Image imgMoveWorkflow16 = getTransparentImage(ImageUtil.imgMoveWorkflow16);

    public static final Image imgWorkflow16 = getTransparentImage(ImageUtil.imgWorkflow16);

    public static final Image imgWorkflowNew16 = getTransparentImage(ImageUtil.imgWorkflowNew16);

    public static final Image imgWorkflow32 = getTransparentImage(isNewLook ? ImageUtil.imgWorkflowNew32
            : ImageUtil.imgWorkflow32);

    public static final Image imgInboundTemplate16 = getTransparentImage(ImageUtil.imgInboundTemplate16);

    public static final Image imgInboundTemplateNew16 = getTransparentImage(ImageUtil.imgInboundTemplateNew16);

    public static final Image imgOutboundTemplate16 = getTransparentImage(ImageUtil.imgOutboundTemplate16);

    public static final Image imgOutboundTemplateNew16 = getTransparentImage(ImageUtil.imgOutboundTemplateNew16);

    public static final Image imgStatusFlagYellow16 = getTransparentImage(ImageUtil.imgStatusFlagYellow16);

    public static final Image imgStatusFlagGreen16 = getTransparentImage(ImageUtil.imgStatusFlagGreen16);

    public static final Image imgStatusFlagBlue16 = getTransparentImage(ImageUtil.imgStatusFlagBlue16);

    public static final Image imgStatusFlagRed16 = getTransparentImage(ImageUtil.imgStatusFlagRed16);

    public static final Image imgError16 = getTransparentImage(ImageUtil.imgError16);

    public static final Image imgError32 = getTransparentImage(ImageUtil.imgError32);

    public static final Image imgAction16 = getTransparentImage(ImageUtil.imgAction16);

    public static final Image imgAction32 = getTransparentImage(ImageUtil.imgAction32);

    public static final Image imgComment16 = getTransparentImage(ImageUtil.imgComment16);

    public static final Image imgComment32 = getTransparentImage(ImageUtil.imgComment32);

    public static final Image imgStop16 = getTransparentImage(ImageUtil.imgStop16);

    public static final Image imgStop32 = getTransparentImage(ImageUtil.imgStop32);

    public static final Image imgDisabledSchedule16 = getTransparentImage(ImageUtil.imgDisabledSchedule16);

    public static final Image imgSchedule16 = getTransparentImage(isNewLook ? ImageUtil.imgScheduleNew16
            : ImageUtil.imgSchedule16);

    public static final Image imgSchedule32 = getTransparentImage(isNewLook ? ImageUtil.imgScheduleNew32
            : ImageUtil.imgSchedule32);
    
    public static final Image imgServices16 = getTransparentImage(isNewLook ? ImageUtil.imgServicesNew16
    		: ImageUtil.imgServices16);
    
    public static final Image imgServices32 = getTransparentImage(isNewLook ? ImageUtil.imgServicesNew32
    		: ImageUtil.imgServices32);

    public static final Image imgRenameSchedule16 = getTransparentImage(ImageUtil.imgRenameSchedule16);

    public static final Image imgReloadSchedule16 = getTransparentImage(ImageUtil.imgReloadSchedule16);

    public static final Image imgDeleteSchedule16 = getTransparentImage(ImageUtil.imgDeleteSchedule16);

    public static final Image imgSave16 = getTransparentImage(isNewLook ? ImageUtil.imgSaveNew16 : ImageUtil.imgSave16);

    public static final Image imgSave32 = getTransparentImage(isNewLook ? ImageUtil.imgSaveNew32 : ImageUtil.imgSave32);

    public static final Image imgConfig16 = getTransparentImage(isNewLook ? ImageUtil.imgConfigNew16
            : ImageUtil.imgConfig16);

    public static final Image imgSSL16 = getTransparentImage(isNewLook ? ImageUtil.imgSSLNew16 : ImageUtil.imgSSL16);
    
    public static final Image imgUserGrp16 = getTransparentImage(ImageUtil.imgUserGrp16);
    
    public static final Image imgSSL32 = getTransparentImage(ImageUtil.imgSSL32);

    public static final Image imgHelp32 = getTransparentImage(isNewLook ? ImageUtil.imgHelpNew32 : ImageUtil.imgHelp32);

    public static final Image imgHelp16 = getTransparentImage(isNewLook ? ImageUtil.imgHelpNew16 : ImageUtil.imgHelp16);

    public static final Image imgTest16 = getTransparentImage(ImageUtil.imgTest16);

    public static final Image imgAccounts32 = getTransparentImage(isNewLook ? ImageUtil.imgAccountsNew32
            : ImageUtil.imgAccounts32);

    public static final Image imgInboundTemplate32 = getTransparentImage(isNewLook ? ImageUtil.imgInboundTemplateNew32
            : ImageUtil.imgInboundTemplate32);

    public static final Image imgOutboundTemplate32 = getTransparentImage(isNewLook ? ImageUtil.imgOutboundTemplateNew32
            : ImageUtil.imgOutboundTemplate32);

    public static final Image imgTestTemplate32 = getTransparentImage(isNewLook ? ImageUtil.imgTestTemplateNew32
            : ImageUtil.imgTestTemplate32);

    public static final Image imgTestTemplate16 = getTransparentImage(isNewLook ? ImageUtil.imgTestTemplateNew16
            : ImageUtil.imgTestTemplate16);

    public static final Image imgTestWorkflow32 = getTransparentImage(isNewLook ? ImageUtil.imgTestWorkflowNew32
            : ImageUtil.imgTestWorkflow32);

    public static final Image imgTestWorkflow16 = getTransparentImage(isNewLook ? ImageUtil.imgTestWorkflowNew16
            : ImageUtil.imgTestWorkflow16);

    public static final Image imgTransfer32 = getTransparentImage(isNewLook ? ImageUtil.imgTransferNew32
            : ImageUtil.imgTransfer32);
    
    public static final Image imgTransfer16 = getTransparentImage(isNewLook ? ImageUtil.imgTransferNew16
            : ImageUtil.imgTransfer16);

    public static final Image imgNewItem16 = getTransparentImage(ImageUtil.imgNewItem16);

    public static final Image imgGlobe16 = getTransparentImage(isNewLook ? ImageUtil.imgGlobeNew16 : ImageUtil.imgGlobe16);

    public static final Image imgFolder16 = getTransparentImage(ImageUtil.imgFolder16);

    public static final Image imgFolder32 = getTransparentImage(ImageUtil.imgFolder32);

    public static final Image imgPage16 = getTransparentImage(ImageUtil.imgPage16);

    /**
     * Line and swoosh artwork is loaded opaque as well. imgLine, imgBlackLine and imgExpress are
     * among the keys that the report in main skips.
     */
    public static final Image imgLine = getImage(ImageUtil.imgLine);

    public static final Image imgBlackLine = getImage(ImageUtil.imgBlackLine);

    public static final Image imgBlueSwoosh = getImage(ImageUtil.imgBlueSwoosh);

    public static final Image imgExpress = getImage(ImageUtil.imgExpress);

    public static final Image imgComputer16 = getTransparentImage(ImageUtil.imgComputer16);

    public static final Image imgTranslate16 = getTransparentImage(ImageUtil.imgTranslate16);

    public static final Image imgTranslate32 = getTransparentImage(ImageUtil.imgTranslate32);

    public static final Image imgNavigationArrowLeft16 = getTransparentImage(ImageUtil.imgNavigationArrowLeft16);

    public static final Image imgWorkflowLocked16 = getTransparentImage(ImageUtil.imgWorkflowLocked16);

    public static final Image imgInboundLocked16 = getTransparentImage(ImageUtil.imgInboundLocked16);

    public static final Image imgOutboundLocked16 = getTransparentImage(ImageUtil.imgOutboundLocked16);

    public static final Image imgMagnifyingGlass16 = getTransparentImage(isNewLook ? ImageUtil.imgMagnifyingGlassNew16
            : ImageUtil.imgMagnifyingGlass16);

    public static final Image imgFind16 = getTransparentImage(ImageUtil.imgFind16);

    public static final Image imgReplace16 = getTransparentImage(ImageUtil.imgReplace16);

    public static final Image imgDownArrowIcon16 = getTransparentImage(ImageUtil.imgDownArrowIcon16);

    public static final Image imgUpArrowIcon16 = getTransparentImage(ImageUtil.imgUpArrowIcon16);

    public static final Image imgDragDropIcon = getTransparentImage(ImageUtil.imgDragDropIcon);

    public static final Image imgDeleteWorkflowGroup16 = getTransparentImage(ImageUtil.imgDeleteWorkflowGroup16);

    public static final Image imgRenameWorkflowGroup16 = getTransparentImage(ImageUtil.imgRenameWorkflowGroup16);

    public static final Image imgQuickFieldAdd16 = getTransparentImage(ImageUtil.imgQuickFieldAdd16);

    public static final Image imgTableRowBlank16 = getTransparentImage(ImageUtil.imgTableRowBlank16);

    public static final Image imgTableRowBlankSmall16 = getTransparentImage(ImageUtil.imgTableRowBlankSmall16);

    /**
     * Reads the same ImageUtil.imgTableRowBlank16 file as imgTableRowBlank16 above, so the
     * current-row and blank-row constants show one picture. imageMap keeps this later copy under
     * that name.
     */
    public static final Image imgTableRowCurrent16 = getTransparentImage(ImageUtil.imgTableRowBlank16);

    public static final Image imgTableRowNew16 = getTransparentImage(ImageUtil.imgTableRowNew16);

    public static final Image imgTransferLock16 = getTransparentImage(ImageUtil.imgTransferLock16);

    public static final Image imgTransferUnlock16 = getTransparentImage(ImageUtil.imgTransferUnlock16);

    public static final Image imgMinimize16 = getTransparentImage(ImageUtil.imgMinimize16);

    public static final Image imgMaximize16 = getTransparentImage(ImageUtil.imgMaximize16);

    public static final Image imgPopOut16 = getTransparentImage(ImageUtil.imgPopOut16);

    public static final Image imgCollapseAll16 = getTransparentImage(isNewLook ? ImageUtil.imgCollapseAllNew16
            : ImageUtil.imgCollapseAll16);

    public static final Image imgExpandAll16 = getTransparentImage(isNewLook ? ImageUtil.imgExpandAllNew16
            : ImageUtil.imgExpandAll16);

    public static final Image imgRevisionHistory16 = getTransparentImage(ImageUtil.imgRevisionHistory16);

    public static final Image imgCalendar16 = getTransparentImage(ImageUtil.imgCalendar16);

    public static final Image imgArrowImage16 = getTransparentImage(ImageUtil.imgArrowImage16);

    public static final Image imgHideToolbarIcon16 = getTransparentImage(ImageUtil.imgHideToolbarIcon16);

    public static final Image imgShowToolbarIcon16 = getTransparentImage(ImageUtil.imgShowToolbarIcon16);

    public static final Image inOutMapIcon = getTransparentImage(isNewLook ? ImageUtil.inOutMapIconNew
            : ImageUtil.inOutMapIcon);

    public static final Image imgDisplayAll16 = getTransparentImage(ImageUtil.imgDisplayAll16);

    public static final Image imgHideAll16 = getTransparentImage(ImageUtil.imgHideAll16);

    public static final Image imgConnected = getTransparentImage(ImageUtil.imgConnected);

    public static final Image imgDisconnected = getTransparentImage(ImageUtil.imgDisconnected);

    public static final Image imgAddToTemplate = getTransparentImage(ImageUtil.imgAddToTemplate);

    public static final Image imgAddFields = getTransparentImage(ImageUtil.imgAddFields);

    /**
     * None of the STATUS_ constants use isNewLook; each loads one fixed file through
     * getTransparentImage.
     */
    public static final Image STATUS_COMPLETE_16 = getTransparentImage(ImageUtil.STATUS_COMPLETE_16);

    public static final Image STATUS_ERROR_16 = getTransparentImage(ImageUtil.STATUS_ERROR_16);

    public static final Image STATUS_DISABLED_16 = getTransparentImage(ImageUtil.STATUS_DISABLED_16);

    public static final Image STATUS_NOT_EXECUTED_16 = getTransparentImage(ImageUtil.STATUS_NOT_EXECUTED_16);

    public static final Image STATUS_ERROR_INPROGRESS_16 = getTransparentImage(ImageUtil.STATUS_ERROR_INPROGRESS_16);

    public static final Image STATUS_PROCESSING_16 = getTransparentImage(ImageUtil.STATUS_PROCESSING_16);

    public static final Image STATUS_QUEUED_16 = getTransparentImage(ImageUtil.STATUS_QUEUED_16);

    public static final Image STATUS_REMOVED_FROM_QUEUE_16 = getTransparentImage(ImageUtil.STATUS_REMOVED_FROM_QUEUE_16);

    public static final Image STATUS_RESOLVED_16 = getTransparentImage(ImageUtil.STATUS_RESOLVED_16);

    public static final Image STATUS_SUCCESS_16 = getTransparentImage(ImageUtil.STATUS_SUCCESS_16);

    public static final Image STATUS_SUCCESS_NO_DATA_16 = getTransparentImage(ImageUtil.STATUS_SUCCESS_NO_DATA_16);

    public static final Image STATUS_TRANSLATION_ERRORS_16 = getTransparentImage(ImageUtil.STATUS_TRANSLATION_ERRORS_16);

    public static final Image STATUS_USER_CANCELLED_16 = getTransparentImage(ImageUtil.STATUS_USER_CANCELLED_16);

    public static final Image STATUS_VALIDATION_ERRORS_16 = getTransparentImage(ImageUtil.STATUS_VALIDATION_ERRORS_16);

    public static final Image STATUS_UNKNOWN_16 = getTransparentImage(ImageUtil.STATUS_UNKNOWN_16);

    public static final Image STATUS_COMPLETE_32 = getTransparentImage(ImageUtil.STATUS_COMPLETE_32);

    public static final Image STATUS_ERROR_32 = getTransparentImage(ImageUtil.STATUS_ERROR_32);

    public static final Image STATUS_ERROR_INPROGRESS_32 = getTransparentImage(ImageUtil.STATUS_ERROR_INPROGRESS_32);

    public static final Image STATUS_DISABLED_32 = getTransparentImage(ImageUtil.STATUS_DISABLED_32);

    public static final Image STATUS_NOT_EXECUTED_32 = getTransparentImage(ImageUtil.STATUS_NOT_EXECUTED_32);

    public static final Image STATUS_PROCESSING_32 = getTransparentImage(ImageUtil.STATUS_PROCESSING_32);

    public static final Image STATUS_QUEUED_32 = getTransparentImage(ImageUtil.STATUS_QUEUED_32);

    public static final Image STATUS_REMOVED_FROM_QUEUE_32 = getTransparentImage(ImageUtil.STATUS_REMOVED_FROM_QUEUE_32);

    public static final Image STATUS_RESOLVED_32 = getTransparentImage(ImageUtil.STATUS_RESOLVED_32);

    public static final Image STATUS_SUCCESS_32 = getTransparentImage(ImageUtil.STATUS_SUCCESS_32);

    public static final Image STATUS_SUCCESS_NO_DATA_32 = getTransparentImage(ImageUtil.STATUS_SUCCESS_NO_DATA_32);

    public static final Image STATUS_TRANSLATION_ERRORS_32 = getTransparentImage(ImageUtil.STATUS_TRANSLATION_ERRORS_32);

    public static final Image STATUS_USER_CANCELLED_32 = getTransparentImage(ImageUtil.STATUS_USER_CANCELLED_32);

    public static final Image STATUS_VALIDATION_ERRORS_32 = getTransparentImage(ImageUtil.STATUS_VALIDATION_ERRORS_32);

    public static final Image STATUS_UNKNOWN_32 = getTransparentImage(ImageUtil.STATUS_UNKNOWN_32);

    public static final Image imgNavigationPlay16 = getTransparentImage(ImageUtil.imgNavigationPlay16);

    public static final Image imgNavigationPause16 = getTransparentImage(ImageUtil.imgNavigationPause16);

    public static final Image imgNavigationResume16 = getTransparentImage(ImageUtil.imgNavigationResume16);

    public static final Image imgNavigationStop16 = getTransparentImage(ImageUtil.imgNavigationStop16);

    /**
     * The field name and the ImageUtil name it reads differ here, so a lookup in imageMap needs
     * the StepForward path value, not this field's name.
     */
    public static final Image imgNavigationStep16 = getTransparentImage(ImageUtil.imgNavigationStepForward16);

    public static final Image imgTrackingReport16 = getTransparentImage(ImageUtil.imgTrackingReport16);

    /**
     * Created once through getCursor at class initialization and then shared, unlike direct
     * getCursor calls, which each build a new cursor.
     */
    public static final Cursor csrCURSOR_SIZEALL = getCursor(SWT.CURSOR_SIZEALL);

    public static final Cursor csrCURSOR_ARROW = getCursor(SWT.CURSOR_ARROW);
    
    /**
     * Uses a literal file name rather than an ImageUtil constant. It resolves to "images/" +
     * resourcePath40 + "/16/curly-braces.gif", for example "images/en/4.0/16/curly-braces.gif"
     * with the default folder.
     */
    public static final Image imgJsonRootRecord = getTransparentImage("/16/curly-braces.gif");
    
    /**
     * The WithDescr constants are plain transparent loads, none of them switched by isNewLook.
     */
    public static final Image imgActionWithDescr16 = getTransparentImage(ImageUtil.imgActionWithDescr16);
    
    public static final Image imgPluginWithDescr16 = getTransparentImage(ImageUtil.imgPluginWithDescr16);
    
    public static final Image imgWorkflowWithDescr16 = getTransparentImage(ImageUtil.imgWorkflowWithDescr16);
    
    public static final Image imgCommentWithDescr16 = getTransparentImage(ImageUtil.imgCommentWithDescr16);
    
    public static final Image imgLoopItemWithDecr = getTransparentImage(ImageUtil.imgLoopItemWithDecr);
    
    public static final Image imgConditionELSEWithDescr16 = getTransparentImage(ImageUtil.imgConditionELSEWithDescr16);
    
    public static final Image imgErrorWithDescr16 = getTransparentImage(ImageUtil.imgErrorWithDescr16);
    
    public static final Image imgInboundTemplateWithDescr16 = getTransparentImage(ImageUtil.imgInboundTemplateWithDescr16);
    
    public static final Image imgConditionIFWithDescr16 = getTransparentImage(ImageUtil.imgConditionIFWithDescr16);
    
    public static final Image imgScheduleWithDescr16 = getTransparentImage(ImageUtil.imgScheduleWithDescr16);
    
    public static final Image imgDisabledScheduleWithDescr16 = getTransparentImage(ImageUtil.imgDisabledScheduleWithDescr16);
    
    public static final Image imgOutboundTemplateWithDescr16 = getTransparentImage(ImageUtil.imgOutboundTemplateWithDescr16);
    
    public static final Image imgTradingPartnerWithDescr16 = getTransparentImage(ImageUtil.imgTradingPartnerWithDescr16);
    
    public static final Image imgTranslateWithDescr16 = getTransparentImage(ImageUtil.imgTranslateWithDescr16);
    
    public static final Image imgVariableWithDescr16 = getTransparentImage(ImageUtil.imgVariableWithDescr16);
    
    public static final Image imgVariableCollectionWithDescr16 = getTransparentImage(ImageUtil.imgVariableCollectionWithDescr16);
    
    public static final Image imgViewerIconWithDescr16 = getTransparentImage(ImageUtil.imgViewerIconWithDescr16);
    
    public static final Image imgCustomDBFieldWithDescr16 = getTransparentImage(ImageUtil.imgCustomDBFieldWithDescr16);
    
    public static final Image imgStopWithDescr16 = getTransparentImage(ImageUtil.imgStopWithDescr16);
    
    public static final Image imgTrackingReportWithDescr16 = getTransparentImage(ImageUtil.imgTrackingReportWithDescr16);
    
    
    /**
     * The 24x16 set likewise loads one fixed file each through getTransparentImage, with no
     * isNewLook choice.
     */
    public static final Image imgAction24x16 = getTransparentImage(ImageUtil.imgAction24x16);
    
    public static final Image imgPlugin24x16 = getTransparentImage(ImageUtil.imgPlugin24x16);
    
    public static final Image imgWorkflow24x16 = getTransparentImage(ImageUtil.imgWorkflow24x16);
    
    public static final Image imgComment24x16 = getTransparentImage(ImageUtil.imgComment24x16);
    
    public static final Image imgLoopItem24x16 = getTransparentImage(ImageUtil.imgLoopItem24x16);
    
    public static final Image imgStop24x16 = getTransparentImage(ImageUtil.imgStop24x16);
    
    public static final Image imgConditionELSE24x16 = getTransparentImage(ImageUtil.imgConditionELSE24x16);
    
    public static final Image imgError24x16 = getTransparentImage(ImageUtil.imgError24x16);
    
    public static final Image imgInboundTemplate24x16 = getTransparentImage(ImageUtil.imgInboundTemplate24x16);
    
    public static final Image imgConditionIF24x16 = getTransparentImage(ImageUtil.imgConditionIF24x16);
    
    public static final Image imgSchedule24x16 = getTransparentImage(ImageUtil.imgSchedule24x16);
    
    public static final Image imgDisabledSchedule24x16 = getTransparentImage(ImageUtil.imgDisabledSchedule24x16);
    
    public static final Image imgOutboundTemplate24x16 = getTransparentImage(ImageUtil.imgOutboundTemplate24x16);
    
    public static final Image imgTradingPartner24x16 = getTransparentImage(ImageUtil.imgTradingPartner24x16);
    
    public static final Image imgTranslate24x16 = getTransparentImage(ImageUtil.imgTranslate24x16);
    
    public static final Image imgVariable24x16 = getTransparentImage(ImageUtil.imgVariable24x16);
    
    public static final Image imgVariableCollection24x16 = getTransparentImage(ImageUtil.imgVariableCollection24x16);
    
    public static final Image imgViewerIcon24x16 = getTransparentImage(ImageUtil.imgViewerIcon24x16);
    
    public static final Image imgWorkflowGroup24x16 = getTransparentImage(ImageUtil.imgWorkflowGroup24x16);
    
    public static final Image imgRecord24x16 = getTransparentImage(ImageUtil.imgRecord24x16);
    
    public static final Image imgRoot24x16 = getTransparentImage(ImageUtil.imgRoot24x16);
    
    public static final Image imgFieldLoop24x16 = getTransparentImage(ImageUtil.imgFieldLoop24x16);
    
    public static final Image imgFieldGroupLoop24x16 = getTransparentImage(ImageUtil.imgFieldGroupLoop24x16);
    
    public static final Image imgFieldGroup24x16 = getTransparentImage(ImageUtil.imgFieldGroup24x16);
    
    public static final Image imgLoop24x16 = getTransparentImage(ImageUtil.imgLoop24x16);
    
    public static final Image imgJsonRootRecord24x16 = getTransparentImage(ImageUtil.imgJsonRootRecord24x16);
    
    public static final Image imgElement24x16 = getTransparentImage(ImageUtil.imgElement24x16);
    
    public static final Image imgElementLoop24x16 = getTransparentImage(ImageUtil.imgElementLoop24x16);
    
    public static final Image imgCustomDBField24x16 = getTransparentImage(ImageUtil.imgCustomDBField24x16);
    
    public static final Image imgAttribute24x16 = getTransparentImage(ImageUtil.imgAttribute24x16);
    
    public static final Image imgDatabaseColumnUnique24x16 = getTransparentImage(ImageUtil.imgDatabaseColumnUnique24x16);
    
    public static final Image imgDatabaseColumnPrimary24x16 = getTransparentImage(ImageUtil.imgDatabaseColumnPrimary24x16);
    
    public static final Image imgDatabaseColumn24x16 = getTransparentImage(ImageUtil.imgDatabaseColumn24x16);
    
    public static final Image imgSequence24x16 = getTransparentImage(ImageUtil.imgSequence24x16);
    
    public static final Image imgField24x16 = getTransparentImage(ImageUtil.imgField24x16);
    
    public static final Image imgQuestion24x16 = getTransparentImage(ImageUtil.imgQuestion24x16);
    
    public static final Image imgSequenceWithDescr16 = getTransparentImage(ImageUtil.imgSequenceWithDescr16);
    
    public static final Image imgTrackingReport24x16 = getTransparentImage(ImageUtil.imgTrackingReport24x16);

	/**
	 * Writes an HTML preview of ImageUtil's public String fields: names and values are gathered by
	 * reflection into an insertion-ordered map, then emitted as a table four cells wide, each cell
	 * holding the name above an img tag. Running main first initializes ImageManager, so every
	 * image constant is loaded from the Session settings before the report starts.
	 */
	public static final void main(String[] args) {
		// LinkedHashMap keeps the order in which the fields were reflected, so the report lists
		// them in that order.
		LinkedHashMap<String,String> map = new LinkedHashMap<String,String>();
		Class<ImageUtil> cls = ImageUtil.class;
		Field[] fields = cls.getDeclaredFields();
		// The declared-field array is replaced at once by getFields, so only public fields count,
		// including public ones inherited from supertypes. getFields does not promise any
		// particular order.
		fields = cls.getFields();
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			// Only String-typed fields are collected; fields of any other type are passed over.
			if (f.getType() == String.class) {
				try {
					String imageName = f.getName();
					// For a static field, Field.get ignores the object passed in and returns the
					// class's value.
					String imagePath = (String) f.get(new String());
					map.put(imageName,imagePath);
				} catch (IllegalAccessException e) {
					// An inaccessible field is logged and left out of the map, and the loop
					// carries on with the remaining fields.
					e.printStackTrace();
				}
			}
		}
		// Write a HTML report
		try {
			// Counts the cells actually written, which drives both the four-per-row layout and the
			// total printed at the end.
			int count = 0;
			// The path is relative to the working directory and written with Windows separators,
			// so the report lands in resources/images under the working directory's parent. Each
			// img src below is relative to that folder.
			File file = new File("..\\resources\\images\\ImageReport.html");

			// createNewFile creates the file only when it is absent, and otherwise returns false.
			// The FileWriter truncates an existing report either way, so each run replaces it. A
			// missing resources/images folder makes this throw IOException, which lands in the
			// catch at the end.
			file.createNewFile();
			BufferedWriter out = new BufferedWriter(new FileWriter(file));
			out.write("<table>\r\n");
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				// The src prefix leaves out the "images/" part the loaders add, since the report
				// already sits in the images folder. With "en", a value of "/16/curly-braces.gif"
				// becomes "en/4.0/16/curly-braces.gif".
				String value = resourcePath40 + map.get(key);

				// Keys in this list are left out entirely and do not advance count. The closing
				// message describes them as large images, such as splash screens and border lines.
				if (!key.equals("imgSplashScreenStudent") &&
				    !key.equals("imgSplashScreenExpress") &&
				    !key.equals("imgSplashScreenProfessional") &&
				    !key.equals("imgHelpScreen") &&
				    !key.equals("imgSplashScreen") &&
				    !key.equals("imgLine") &&
				    !key.equals("imgBlackLine") &&
				    !key.equals("imgExpress")) {

					// A row opens before every fourth cell, counting from zero. With six reported
					// images, <tr> is written before the 1st and 5th cells, and </tr> only after
					// the 4th.
					if (count % 4 == 0) {
						out.write("<tr>\r\n");
					}
					out.write("<td><table><tr><td>" + key
					          + "</td></tr><tr><td><img src=\"" + value
					          + "\"></td></tr></table></td>");
					count++;
					// Checked after the increment, so a row closes once it holds four cells.
					if (count % 4 == 0) {
						out.write("</tr>\r\n");
					}
				}
			}
			// The total is written after the table as plain text, outside any cell.
			out.write("</table>\r\n");
			out.write(count
			          + " total images reported.  Large images are " +
			          "excluded, including splash screens and etched" +
			          " border lines.");
			// An IOException anywhere in this block jumps to the catch, which only prints the
			// stack trace.
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
