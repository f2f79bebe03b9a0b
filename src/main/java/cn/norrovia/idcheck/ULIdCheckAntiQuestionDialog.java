/*
 * Shows the anti-addiction question layout as a custom dialog and reports when the user confirms.
 * createView inflates the layout through the parent class and wires the confirm button. A click
 * detaches the view from its parent, then calls the optional listener.
 */
package cn.norrovia.idcheck;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.norrovia.idcheck.tools.IdCheckResourceTool;
import cn.norrovia.idcheck.widget.ULAntiCustomDialog;

public class ULIdCheckAntiQuestionDialog extends ULAntiCustomDialog {

  private OnDismissListener dismissListener;
  private static final String LAYOUT_RES_ID = "ul_identity_check_anti_addiction_question_layout";

  public ULIdCheckAntiQuestionDialog(Activity activity) {
    super(activity, LAYOUT_RES_ID);
  }

  /**
   * The listener may be null, in which case onDismiss does nothing.
   */
  public ULIdCheckAntiQuestionDialog(Activity activity, OnDismissListener dismissListener) {
    this(activity);
    this.dismissListener = dismissListener;
  }

  @Override
  public View createView() {
    View view = super.createView();
    final Button btnConfirm = view.findViewById(IdCheckResourceTool.getId(getActivity(), "ul_identity_check_anti_addiction_rules_dialog_confirm"));
    btnConfirm.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The parent is looked up at click time. If the view has no parent, removal is skipped but
        // the listener still runs.
        ViewGroup viewParent = (ViewGroup) view.getParent();
        if(viewParent != null){
          viewParent.removeView(view);
        }
        onDismiss();
      }
    });
    return view;
  }

  private void onDismiss(){
    if(dismissListener != null){
      dismissListener.onDismiss();
    }
  }

  public interface OnDismissListener{
    void onDismiss();
  }

}
