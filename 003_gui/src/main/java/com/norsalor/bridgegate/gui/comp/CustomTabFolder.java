package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.Session;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public class CustomTabFolder extends CTabFolder {

    /**
     * Read once when each folder is built; changing the setting later does not affect existing
     * folders.
     */
    private boolean isNewLook = "TRUE".equals(ClientController.getAlphaNewLook());
    private Color selectedBackgroundColor;
    private Color folderBackgroundColor;
    private Color folderForegroundColor;
    private Color selectedForegroundColor;

    /**
     * Constructs a new instance of this class given its parent and a style value
     * describing its behavior and appearance.
     * <p/>
     * The style value is either one of the style constants defined in
     * class <code>SWT</code> which is applicable to instances of this
     * class, or must be built by <em>bitwise OR</em>'ing together
     * (that is, using the <code>int</code> "|" operator) two or more
     * of those <code>SWT</code> style constants. The class description
     * lists the style constants that are applicable to the class.
     * Style bits are also inherited from superclasses.
     * <p/>
     *
     * @param parent a widget which will be the parent of the new instance (cannot be null)
     * @param style  the style of widget to construct
     * @throws IllegalArgumentException <ul>
     *                                  <li>ERROR_NULL_ARGUMENT - if the parent is null</li>
     *                                  </ul>
     * @throws SWTException             <ul>
     *                                  <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the parent</li>
     *                                  </ul>
     * @see SWT#BORDER
     * @see SWT#LEFT_TO_RIGHT
     * @see SWT#RIGHT_TO_LEFT
     * @see Widget#checkSubclass()
     * @see Widget#getStyle()
     */
    public CustomTabFolder(Composite parent, int style) {
        super(parent, style);
        // The colours stay null unless the new look is on, and the listener below uses them only
        // in that case.
        if(isNewLook){
            selectedBackgroundColor = Session.getSelectionBgColor();
            selectedForegroundColor = Session.getSelectionFgColor();
            folderBackgroundColor = Session.getHeadingBgColor();
            folderForegroundColor = Session.getHeadingFgColor();
            // These calls go through the overrides below, which also store the colour fields.
            setBackground(folderBackgroundColor);
            setForeground(folderForegroundColor);
        }
        addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        CTabItem selectedItem = (CTabItem) e.item;
                        if(selectedItem != null){
                            if(isNewLook){
                                // A tab item may have no control; in that case getControl() is
                                // null and these calls will throw.
                                selectedItem.getControl().setBackground(selectedBackgroundColor);
                                selectedItem.getControl().setForeground(selectedForegroundColor);
                            }
                        }
                    }
                });
    }

    // Allow subclassing
    protected void checkSubclass () {
    }

    /**
     * Stores the colour so update() can reapply it, which keeps the last colour set by any caller.
     */
    @Override
    public void setBackground(Color color) {
            super.setBackground(color);
            folderBackgroundColor = color;
    }

    @Override
    public void setForeground(Color color) {
            super.setForeground(color);
            folderForegroundColor = color;
    }

    /**
     * Reapplies the stored background after each repaint; if it was never set it is null, which
     * SWT treats as the default.
     */
    @Override
    public void update() {
        super.update();
            setBackground(folderBackgroundColor);
    }
}
