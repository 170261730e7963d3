/*
 * Builds an edit form for six string attributes of an outbound adapter (timeout, URL, access key
 * id, secret key id, message deduplication id, message group id) and keeps them in step with the
 * inherited attribute map. init stores the maps and the mask, finds the data connection dialog in
 * the session when needed, then builds the form and restyles it. Each attribute gets a label, a
 * text field filled from attributeMap, and a "..." button that opens WFSessionVarWizard2. Edits go
 * straight back into that same map, either when the field loses focus or after the wizard returns.
 * Focus edits also set the dialog's dirty flag. The rows are stacked with FormLayout attachments,
 * each row hanging from the label of the row above.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Every widget field stays null until createOutboundAdapter runs, so the listeners and layout code
 * rely on that method having built all controls first.
 */
public class AmazonSQSAdapter extends AdapterBase {

    /**
     * Parent of every control created here; it is laid out again once all FormData is set.
     */
    Composite	adapterComposite;
    Button		btnSecretKeyId,
                btnDestinationType,
                btnQueueManager,
                btnMessageDeduplicationId,
                btnTimeout,
                btnContextURL,
                btnAccessKeyId,
                btnGroupId;
    /**
     * Label texts are fetched through LocalizedText and also passed to the wizard as its "TYPE"
     * entry.
     */
    Label		lblMessageDeduplicationId,
                lblMessageGroupId,
                lblAccessKeyId,
                lblSecretKeyId,
                lblTimeout,
                lblContextURL;

    Text		txtMessageDeduplicationId,
                txtMessageGroupId,
                txtSecretKeyId,
                txtTimeout,
                txtContextURL,
                txtAccessKeyId;

    int leftOffset;

    /**
     * True only when the mask has bit 8 set; the layout reads it to choose the right margin of
     * each text field.
     */
    boolean isDataConnectionDialog = false;
    /**
     * Stays null unless the mask has bit 8 set, and every focus listener checks it for null before
     * setting dirty.
     */
    DataConnectionDialog dialog;

    /**
     * Kept so createOutboundAdapter can test the 0x10 bit again after the widgets exist.
     */
    int mask;

    /**
     * The maps and the mask must be assigned before the form is built, because building reads
     * attributeMap to fill the fields and the mask to disable some of them. For example, mask 0x18
     * gives dialog mode, the outbound form and disabled group and deduplication fields, while 0x20
     * gives the full form with a 40 pixel right margin. If neither 0x10 nor 0x20 is set, no
     * widgets are created.
     */
    @Override
    public void init( Composite adapterComposite, HashMap attributes, HashMap predDefMap, int mask ){

        this.attributeMap = attributes;
        this.predefinedAttrMap = predDefMap;
        this.mask = mask;

        // 0x08: shown inside the data connection dialog
        if( ( mask & 8 ) != 0 ){
            this.isDataConnectionDialog = true;
            // A missing session entry leaves dialog null; an entry of another type makes the cast
            // throw ClassCastException.
            this.dialog = (DataConnectionDialog)Session.getAttribute( "DATA_CONNECTION_DIALOG" );
        }

        // 0x10 and 0x20 both use the outbound form
        if( ( mask & 0x10 ) != 0 )
            this.createOutboundAdapter( adapterComposite );
        else if( ( mask & 0x20 ) != 0 )
            this.createOutboundAdapter( adapterComposite );

        // Runs after the widgets exist so the style change reaches them.
        Utils.changeStyles( adapterComposite );
    }

    /**
     * Empty, and init never calls it, so no inbound form is ever built.
     */
    @Override
    public void createInboundAdapter( Composite comp ){

    }

    @Override
    public void createOutboundAdapter( Composite comp ){

        // Stored so the layout code and the final layout(true) act on the same composite the
        // widgets were created in.
        this.adapterComposite = comp;

        this.lblTimeout					= new Label( adapterComposite, SWT.NONE );
        this.lblTimeout.setText( LocalizedText.getLocalizedString( "LBL_TIMEOUT" ) );

        this.txtTimeout					= new Text( adapterComposite, SWT.BORDER );
        // A missing key shows an empty field; the stored value is cast to String, so a value of
        // any other type throws ClassCastException here.
        this.txtTimeout.setText( this.attributeMap.get( "TIMEOUT" ) != null ? (String)this.attributeMap.get( "TIMEOUT" ) : "" );
        // The font is chosen per attribute key by the inherited getFontForControl and chosen again
        // after each edit, so it follows the value now in the map.
        this.txtTimeout.setFont( this.getFontForControl( "TIMEOUT" ) );

        // Typing alone does not touch the map; the text is copied back only when focus leaves,
        // even if unchanged, and that also marks the dialog dirty.
        this.txtTimeout.addFocusListener( new FocusAdapter(){

            public void focusLost( FocusEvent e ){

                attributeMap.put( "TIMEOUT", txtTimeout.getText() );
                txtTimeout.setFont( getFontForControl( "TIMEOUT" ) );
                if( dialog != null )
                    dialog.dirty = true;
            }
        });

        this.btnTimeout					= new Button( adapterComposite, SWT.PUSH );
        this.btnTimeout.setText( "..." );
        // The wizard receives the text widget itself under "TXT_REMOTE" and the label text under
        // "TYPE", so it can change the field directly.
        this.btnTimeout.addListener( SWT.Selection, new Listener(){
            public void handleEvent( Event e ){

                try{
                    HashMap props 	= new HashMap();
                    props.put( "TXT_REMOTE", txtTimeout );
                    props.put( "TYPE", lblTimeout.getText() );
                    // The field is read back as soon as the constructor returns, so whatever the
                    // wizard left in txtTimeout is what gets stored.
                    new WFSessionVarWizard2( props, true );

                    attributeMap.put( "TIMEOUT", txtTimeout.getText() );
                    txtTimeout.setFont( getFontForControl( "TIMEOUT" ) );
                }
                catch( Throwable t ){
                    new ExceptionScreen( t );
                }
            }
        });

        // The URL row uses the same label, text, focus and wizard pattern, keyed by "URL".
        this.lblContextURL					= new Label( adapterComposite, SWT.NONE );
        this.lblContextURL.setText( LocalizedText.getLocalizedString( "LBL_URL" ) );

        this.txtContextURL					= new Text( adapterComposite, SWT.BORDER );
        this.txtContextURL.setText( this.attributeMap.get( "URL" ) != null ? (String)this.attributeMap.get( "URL" ) : "" );
        this.txtContextURL.setFont( this.getFontForControl( "URL" ) );

        this.txtContextURL.addFocusListener( new FocusAdapter(){

            public void focusLost( FocusEvent e ){

                attributeMap.put( "URL", txtContextURL.getText() );
                txtContextURL.setFont( getFontForControl( "URL" ) );
                if( dialog != null )
                    dialog.dirty = true;
            }
        });

        this.btnContextURL					= new Button( adapterComposite, SWT.PUSH );
        this.btnContextURL.setText( "..." );
        this.btnContextURL.addListener( SWT.Selection, new Listener(){
            public void handleEvent( Event e ){

                try{
                    HashMap props 	= new HashMap();
                    props.put( "TXT_REMOTE", txtContextURL );
                    props.put( "TYPE", lblContextURL.getText() );
                    new WFSessionVarWizard2( props, true );

                    attributeMap.put( "URL", txtContextURL.getText() );
                    txtContextURL.setFont( getFontForControl( "URL" ) );
                }
                catch( Throwable t ){
                    new ExceptionScreen( t );
                }
            }
        });

        // Access key id row, same pattern, keyed by "ACCESS_KEY_ID".
        this.lblAccessKeyId				= new Label( adapterComposite, SWT.NONE );
        this.lblAccessKeyId.setText( LocalizedText.getLocalizedString( "LBL_ACCESS_KEY_ID" ) );

        this.txtAccessKeyId				= new Text( adapterComposite, SWT.BORDER );
        this.txtAccessKeyId.setText( this.attributeMap.get( "ACCESS_KEY_ID" ) != null ? (String)this.attributeMap.get( "ACCESS_KEY_ID" ) : "" );
        this.txtAccessKeyId.setFont( this.getFontForControl( "ACCESS_KEY_ID" ) );

        this.txtAccessKeyId.addFocusListener( new FocusAdapter(){

            public void focusLost( FocusEvent e ){

                attributeMap.put( "ACCESS_KEY_ID", txtAccessKeyId.getText() );
                txtAccessKeyId.setFont( getFontForControl( "ACCESS_KEY_ID" ) );
                if( dialog != null )
                    dialog.dirty = true;
            }
        });

        this.btnAccessKeyId					= new Button( adapterComposite, SWT.PUSH );
        this.btnAccessKeyId.setText( "..." );
        this.btnAccessKeyId.addListener( SWT.Selection, new Listener(){
            public void handleEvent( Event e ){

                try{
                    HashMap props 	= new HashMap();
                    props.put( "TXT_REMOTE", txtAccessKeyId );
                    props.put( "TYPE", lblAccessKeyId.getText() );
                    new WFSessionVarWizard2( props, true );

                    attributeMap.put( "ACCESS_KEY_ID", txtAccessKeyId.getText() );
                    txtAccessKeyId.setFont( getFontForControl( "ACCESS_KEY_ID" ) );
                }
                catch( Throwable t ){
                    new ExceptionScreen( t );
                }
            }
        });

        // Secret key id row, same pattern, keyed by "SECRET_KEY_ID"; the text field is created
        // with SWT.BORDER only, so the value shows as plain text.
        this.lblSecretKeyId				= new Label( adapterComposite, SWT.NONE );
        this.lblSecretKeyId.setText( LocalizedText.getLocalizedString( "LBL_SECRET_KEY_ID" ) );

        this.txtSecretKeyId				= new Text( adapterComposite, SWT.BORDER );
        this.txtSecretKeyId.setText( this.attributeMap.get( "SECRET_KEY_ID" ) != null ? (String)this.attributeMap.get( "SECRET_KEY_ID" ) : "" );
        this.txtSecretKeyId.setFont( this.getFontForControl( "SECRET_KEY_ID" ) );

        this.txtSecretKeyId.addFocusListener( new FocusAdapter(){

            public void focusLost( FocusEvent e ){

                attributeMap.put( "SECRET_KEY_ID", txtSecretKeyId.getText() );
                txtSecretKeyId.setFont( getFontForControl( "SECRET_KEY_ID" ) );
                if( dialog != null )
                    dialog.dirty = true;
            }
        });

        this.btnSecretKeyId					= new Button( adapterComposite, SWT.PUSH );
        this.btnSecretKeyId.setText( "..." );
        this.btnSecretKeyId.addListener( SWT.Selection, new Listener(){
            public void handleEvent( Event e ){

                try{
                    HashMap props = new HashMap();

                    props.put( "TXT_REMOTE", txtSecretKeyId );
                    props.put( "TYPE", lblSecretKeyId.getText() );
                    new WFSessionVarWizard2( props, true );

                    attributeMap.put( "SECRET_KEY_ID", txtSecretKeyId.getText() );
                    txtSecretKeyId.setFont( getFontForControl( "SECRET_KEY_ID" ) );
                }
                catch( Throwable t ){
                    new ExceptionScreen( t );
                }
            }
        });

        // Deduplication id row, keyed by "MESSAGE_DEDUPLICATION_ID"; the 0x10 flag may disable it
        // after layout.
        this.lblMessageDeduplicationId			= new Label( adapterComposite, SWT.NONE );
        this.lblMessageDeduplicationId.setText( LocalizedText.getLocalizedString( "LBL_MESSAGE_DEDUPLICATION_ID" ) );

        this.txtMessageDeduplicationId			= new Text( adapterComposite, SWT.BORDER );
        this.txtMessageDeduplicationId.setText( this.attributeMap.get( "MESSAGE_DEDUPLICATION_ID" ) != null ? (String)this.attributeMap.get( "MESSAGE_DEDUPLICATION_ID" ) : "" );
        this.txtMessageDeduplicationId.setFont( this.getFontForControl( "MESSAGE_DEDUPLICATION_ID" ) );

        this.txtMessageDeduplicationId.addFocusListener( new FocusAdapter(){

            public void focusLost( FocusEvent e ){

                attributeMap.put( "MESSAGE_DEDUPLICATION_ID", txtMessageDeduplicationId.getText() );
                txtMessageDeduplicationId.setFont( getFontForControl( "MESSAGE_DEDUPLICATION_ID" ) );
                if( dialog != null )
                    dialog.dirty = true;
            }
        });

        this.btnMessageDeduplicationId				= new Button( adapterComposite, SWT.PUSH );
        this.btnMessageDeduplicationId.setText( "..." );
        this.btnMessageDeduplicationId.addListener( SWT.Selection, new Listener(){
            public void handleEvent( Event e ){

                try{
                    HashMap props 	= new HashMap();
                    props.put( "TXT_REMOTE", txtMessageDeduplicationId );
                    props.put( "TYPE", lblMessageDeduplicationId.getText() );
                    new WFSessionVarWizard2( props, true );

                    attributeMap.put( "MESSAGE_DEDUPLICATION_ID", txtMessageDeduplicationId.getText() );
                    txtMessageDeduplicationId.setFont( getFontForControl( "MESSAGE_DEDUPLICATION_ID" ) );
                }
                catch( Throwable t ){
                    new ExceptionScreen( t );
                }
            }
        });

        // Group id row, keyed by "MESSAGE_GROUP_ID"; like the deduplication row, it can be
        // disabled by the 0x10 flag.
        this.lblMessageGroupId				= new Label( adapterComposite, SWT.NONE );
        this.lblMessageGroupId.setText( LocalizedText.getLocalizedString( "LBL_MESSAGE_GROUP_ID" ) );

        this.txtMessageGroupId				= new Text( adapterComposite, SWT.BORDER );
        this.txtMessageGroupId.setText( this.attributeMap.get( "MESSAGE_GROUP_ID" ) != null ? (String)this.attributeMap.get( "MESSAGE_GROUP_ID" ) : "" );
        this.txtMessageGroupId.setFont( this.getFontForControl( "MESSAGE_GROUP_ID" ) );

        this.txtMessageGroupId.addFocusListener( new FocusAdapter(){

            public void focusLost( FocusEvent e ){

                attributeMap.put( "MESSAGE_GROUP_ID", txtMessageGroupId.getText() );
                txtMessageGroupId.setFont( getFontForControl( "MESSAGE_GROUP_ID" ) );
                if( dialog != null )
                    dialog.dirty = true;
            }
        });

        // This button's field name differs from its row's text and label names, but it is wired to
        // txtMessageGroupId.
        this.btnGroupId					= new Button( adapterComposite, SWT.PUSH );
        this.btnGroupId.setText( "..." );
        this.btnGroupId.addListener( SWT.Selection, new Listener(){
            public void handleEvent( Event e ){

                try{
                    HashMap props 	= new HashMap();
                    props.put( "TXT_REMOTE", txtMessageGroupId );
                    props.put( "TYPE", lblMessageGroupId.getText() );
                    new WFSessionVarWizard2( props, true );

                    attributeMap.put( "MESSAGE_GROUP_ID", txtMessageGroupId.getText() );
                    txtMessageGroupId.setFont( getFontForControl( "MESSAGE_GROUP_ID" ) );
                }
                catch( Throwable t ){
                    new ExceptionScreen( t );
                }
            }
        });

        FormData data = new FormData();

        data = new FormData();
        // Three columns per row: labels start at x=10, text fields at x=150, and each button runs
        // from one pixel right of its text field to 10 pixels from the right edge.
        data.top 		= new FormAttachment( 0, 8 );
        data.left 		= new FormAttachment( 0, 10 );
        lblTimeout.setLayoutData( data );

        data = new FormData();
        data.top 		= new FormAttachment( 0, 8 );
        data.left 		= new FormAttachment( 0, 150 );
        // Outside the dialog the text field stops 40 pixels from the right, which leaves the
        // button about 29 pixels (40 - 10 - 1). In the dialog the text field stops at -10, the
        // same edge as the button's right side, so the button gets no width.
        data.right 		= new FormAttachment( 100, !isDataConnectionDialog ? -40 : -10 );
        txtTimeout.setLayoutData( data );

        data = new FormData();
        data.top 		= new FormAttachment( 0, 8 );
        data.left 		= new FormAttachment( txtTimeout, 1 );
        data.right 		= new FormAttachment( 100, -10 );
        // A fixed 20 pixel height keeps the "..." buttons from stretching to the text field's
        // height.
        data.height 		= 20;
        btnTimeout.setLayoutData( data );

        data = new FormData();
        // Every later row hangs from the label above, not the text field, so the row gap is that
        // label's height plus 8 pixels; the three controls of a row share the same top attachment.
        data.top 		= new FormAttachment( lblTimeout, 8 );
        data.left 		= new FormAttachment( 0, 10 );
        lblContextURL.setLayoutData( data );

        data = new FormData();
        data.top 		= new FormAttachment( lblTimeout, 8 );
        data.left 		= new FormAttachment( 0, 150 );
        data.right 		= new FormAttachment( 100, !isDataConnectionDialog ? -40 : -10 );
        txtContextURL.setLayoutData( data );

        data = new FormData();
        data.top 		= new FormAttachment( lblTimeout, 8 );
        data.left 		= new FormAttachment( txtContextURL, 1 );
        data.right 		= new FormAttachment( 100, -10 );
        data.height 		= 20;
        btnContextURL.setLayoutData( data );

        data = new FormData();
        // Attachments refer to widgets created earlier, so the rows must keep this top-to-bottom
        // chain: timeout, URL, access key, secret key, deduplication, group.
        data.top 		= new FormAttachment( lblContextURL, 8 );
        data.left 		= new FormAttachment( 0, 10 );
        lblAccessKeyId.setLayoutData( data );

        data = new FormData();
        data.top 		= new FormAttachment( lblContextURL, 8 );
        data.left 		= new FormAttachment( 0, 150 );
        data.right 		= new FormAttachment( 100, !isDataConnectionDialog ? -40 : -10 );
        txtAccessKeyId.setLayoutData( data );

        data = new FormData();
        data.top 		= new FormAttachment( lblContextURL, 8 );
        data.left 		= new FormAttachment( txtAccessKeyId, 1 );
        data.right 		= new FormAttachment( 100, -10 );
        data.height 		= 20;
        btnAccessKeyId.setLayoutData( data );

        data = new FormData();
        data.top 		= new FormAttachment( lblAccessKeyId, 8 );
        data.left 		= new FormAttachment( 0, 10 );
        lblSecretKeyId.setLayoutData( data );

        data = new FormData();
        data.top 		= new FormAttachment( lblAccessKeyId, 8 );
        data.left 		= new FormAttachment( 0, 150 );
        data.right 		= new FormAttachment( 100, !isDataConnectionDialog ? -40 : -10 );
        txtSecretKeyId.setLayoutData( data );

        data = new FormData();
        data.top 		= new FormAttachment( lblAccessKeyId, 8 );
        data.left 		= new FormAttachment( txtSecretKeyId, 1 );
        data.right 		= new FormAttachment( 100, -10 );
        data.height 		= 20;
        btnSecretKeyId.setLayoutData( data );

        data = new FormData();
        data.top 		= new FormAttachment( lblSecretKeyId, 8 );
        data.left 		= new FormAttachment( 0, 10 );
        lblMessageDeduplicationId.setLayoutData( data );

        data = new FormData();
        data.top 		= new FormAttachment( lblSecretKeyId, 8 );
        data.left 		= new FormAttachment( 0, 150 );
        data.right 		= new FormAttachment( 100, !isDataConnectionDialog ? -40 : -10 );
        txtMessageDeduplicationId.setLayoutData( data );

        data = new FormData();
        data.top 		= new FormAttachment( lblSecretKeyId, 8 );
        data.left 		= new FormAttachment( txtMessageDeduplicationId, 1 );
        data.right 		= new FormAttachment( 100, -10 );
        data.height 		= 20;
        btnMessageDeduplicationId.setLayoutData( data );

        data = new FormData();
        // The group row hangs from the deduplication label, so moving or removing that row means
        // re-pointing this attachment and the two below it.
        data.top 		= new FormAttachment( lblMessageDeduplicationId, 8 );
        data.left 		= new FormAttachment( 0, 10 );
        lblMessageGroupId.setLayoutData( data );

        data = new FormData();
        data.top 		= new FormAttachment( lblMessageDeduplicationId, 8 );
        data.left 		= new FormAttachment( 0, 150 );
        data.right 		= new FormAttachment( 100, !isDataConnectionDialog ? -40 : -10 );
        txtMessageGroupId.setLayoutData( data );

        data = new FormData();
        data.top 		= new FormAttachment( lblMessageDeduplicationId, 8 );
        data.left 		= new FormAttachment( txtMessageGroupId, 1 );
        data.right 		= new FormAttachment( 100, -10 );
        data.height 		= 20;
        btnGroupId.setLayoutData( data );

        // group and deduplication ids are disabled when the 0x10 flag is set
        if( ( mask & 0x10 ) != 0 ){

            // Only the enabled state changes; the fields are still filled from attributeMap, and
            // since disabled widgets take no focus, their focus listeners never overwrite those
            // values.
            this.txtMessageGroupId.setEnabled( false );
            this.btnGroupId.setEnabled( false );
            this.lblMessageGroupId.setEnabled( false );

            this.txtMessageDeduplicationId.setEnabled( false );
            this.btnMessageDeduplicationId.setEnabled( false );
            this.lblMessageDeduplicationId.setEnabled( false );
        }

        // Applies all the FormData set above; changed=true makes cached sizes be recomputed so the
        // new attachments take effect at once rather than on the next resize.
        adapterComposite.layout( true );

    }
}
