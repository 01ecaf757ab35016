// Replacement for the PrettyDialog library (not served by a registry here): a dialog button's action.
package libs.mjn.prettydialog;

public interface PrettyDialogCallback {

    void onClick();
}
