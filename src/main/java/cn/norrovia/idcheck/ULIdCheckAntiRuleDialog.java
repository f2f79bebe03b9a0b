/*
 * Shows the anti-addiction rules layout as a custom dialog and hides parts of it according to the
 * global ULIdCheckConfig. The constructor copies the hide-warning and pay flags, and createView
 * applies them and wires the confirm button. A click detaches the view, then calls the optional
 * listener.
 */
package cn.norrovia.idcheck;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.norrovia.idcheck.tools.IdCheckResourceTool;
import cn.norrovia.idcheck.widget.ULAntiCustomDialog;

public class ULIdCheckAntiRuleDialog extends ULAntiCustomDialog {

  private OnDismissListener dismissListener;
  private boolean isHideWarning;
  private boolean isPayEnabled;
  private static final String LAYOUT_RES_ID = "ul_identity_check_anti_addiction_rules_layout";

  public ULIdCheckAntiRuleDialog(Activity activity) {
    super(activity, LAYOUT_RES_ID);
    ULIdCheckConfig idCheckConfig = ULIdCheckManager.getInstance().getIdCheckConfig();
    // With no config both flags stay false, so the warning view stays visible and the recharge
    // text is hidden.
    if(idCheckConfig != null) {
      isHideWarning = idCheckConfig.isHideWarning();
      isPayEnabled = idCheckConfig.isPayEnabled();
    }
  }

  public ULIdCheckAntiRuleDialog(Activity activity, OnDismissListener dismissListener) {
    this(activity);
    this.dismissListener = dismissListener;
  }

  @Override
  public View createView() {
    View view = super.createView();
    // The flags are read once in the constructor, so changing the config later does not affect a
    // dialog already created.
    if(isHideWarning) {

      View textView = view.findViewById(IdCheckResourceTool.getId(getActivity(), "ul_identity_check_id_collection_reason_id"));
      textView.setVisibility(View.GONE);
    }
    if(!isPayEnabled) {
      TextView textView = view.findViewById(IdCheckResourceTool.getId(getActivity(), "ul_identity_check_anti_addiction_rules_dialog_recharge_text"));
      textView.setVisibility(View.GONE);
    }
    // Confirm removes the view from its parent if it has one, then notifies dismissListener if one
    // was given.
    final Button btnConfirm = view.findViewById(IdCheckResourceTool.getId(getActivity(), "ul_identity_check_anti_addiction_rules_dialog_confirm"));
    btnConfirm.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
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
