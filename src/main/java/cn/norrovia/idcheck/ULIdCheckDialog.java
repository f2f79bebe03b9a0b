/*
 * Shows the real-name identity dialog and turns its taps and typing into listener callbacks. The
 * constructor copies the age level, warning visibility and check level from the manager's config
 * once. createView then fills the name and ID fields from the saved identity or from the input
 * history. It attaches filters that strip illegal characters and write every change back to the
 * history store, and wires the submit, close and policy-link buttons. Submit and close go through
 * the private onSubmit and onCancel helpers, which forward to the optional OnActionListener.
 */
package cn.norrovia.idcheck;

import android.app.Activity;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norrovia.idcheck.tools.IdCheckResourceTool;
import cn.norrovia.idcheck.tools.IdCheckShareInfo;
import cn.norrovia.idcheck.widget.ULAntiCustomDialog;
import cn.norrovia.idcheck.widget.ULToast;

import java.util.regex.Pattern;

/**
 * 实名认证弹窗
 */
public class ULIdCheckDialog extends ULAntiCustomDialog {

    /**
     * Callbacks the dialog forwards. onCancel gets true when the close button was pressed at a
     * check level above the skip level, just before the process exits. onSubmit gets the name
     * trimmed and the ID number uppercased and trimmed.
     */
    public interface OnActionListener {
        void onCancel(boolean isForce);

        void onSubmit(String name, String idNumber);
    }

    // 弹窗布局资源名称
    private static final String LAYOUT_RES_ID = "ul_identity_check_dialog_layout";
    /**
     * These three fields are copied from the config in the constructor; when the manager has no
     * config they keep their Java defaults of 0 and false.
     */
    private int idCheckLevel;
    private int ageLevel;
    private boolean isHideWarning;

    /**
     * Stays null when the one-argument constructor is used, and then both callbacks are dropped
     * silently.
     */
    private OnActionListener actionListener;//回调事件

    public ULIdCheckDialog(Activity activity) {
        super(activity, LAYOUT_RES_ID);

        // The config is read once here, so later config changes do not reach an already built
        // dialog.
        ULIdCheckConfig config = ULIdCheckManager.getInstance().getIdCheckConfig();
        if (config != null) {
            this.ageLevel = config.getGameAgeLevel();
            this.isHideWarning = config.isHideWarning();
            this.idCheckLevel = config.getIdentityCheckLevel();
        }
    }

    /**
     * 构造方法
     */
    public ULIdCheckDialog(Activity activity, OnActionListener cb) {
        // Chaining runs the config copy before the listener is stored.
        this(activity);
        actionListener = cb;
    }

    /**
     * 创建布局
     *
     * @return 布局view
     */
    @Override
    public View createView() {
        //获取布局
        final View view = super.createView();

        if (isHideWarning) {
            //隐藏文本说明
            view.findViewById(IdCheckResourceTool.getId(this.getActivity(), "ul_identity_check_id_collection_reason_id")).setVisibility(View.GONE);
        }

        final EditText name = view.findViewById(IdCheckResourceTool.getId(this.getActivity(), "ul_et_identity_name"));
        final EditText idCode = view.findViewById(IdCheckResourceTool.getId(this.getActivity(), "ul_et_identity_number"));
        final ImageButton idNameClear = view.findViewById(IdCheckResourceTool.getId(this.getActivity(), "ul_et_identity_name_clear"));
        final ImageButton idNumberClear = view.findViewById(IdCheckResourceTool.getId(this.getActivity(), "ul_et_identity_number_clear"));
        // Clearing a field fires that field's text watcher, registered below, which hides its
        // clear button and records the empty value in the input history.
        idNameClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name.setText("");
            }
        });
        idNumberClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                idCode.setText("");
            }
        });

        ULIdCheckManager.IdentityInfo identityInfo = ULIdCheckTool.loadIdentityInfo(this.getActivity());
        // 初始化，加载取上一次的输入信息
        String nameText = IdCheckShareInfo.getInstance().getString(this.getActivity(), ULIdCheckConstant.IDENTITY_INFO_SHARED_NAME_INPUT_HISTORY, ULIdCheckConstant.IDENTITY_NAME_KEY, "");
        String idCodeText = IdCheckShareInfo.getInstance().getString(this.getActivity(), ULIdCheckConstant.IDENTITY_INFO_SHARED_NAME_INPUT_HISTORY, ULIdCheckConstant.IDENTITY_NUMBER_KEY, "");
        // The saved identity wins as soon as either of its two fields is non-empty; otherwise the
        // last typed values from the input history are shown.
        if (identityInfo != null && (!TextUtils.isEmpty(identityInfo.getName()) || !TextUtils.isEmpty(identityInfo.getIdentityNumber()))) {
            // 已保存的实名信息优先
            nameText = identityInfo.getName();
            idCodeText = identityInfo.getIdentityNumber();
        }
        name.setText(nameText);
        idCode.setText(idCodeText);
        // A clear button is shown only for a field that starts non-empty, and the watchers keep
        // this in step afterwards.
        if (TextUtils.isEmpty(nameText)) {
            // 没有任何输入信息
            idNameClear.setVisibility(View.INVISIBLE);
        } else {
            idNameClear.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(idCodeText)) {
            idNumberClear.setVisibility(View.INVISIBLE);
        } else {
            idNumberClear.setVisibility(View.VISIBLE);
        }

        // The watchers are added after the fields are prefilled, so the initial setText calls
        // raise no toast and write nothing to the history.
        name.addTextChangedListener(new TextWatcher() {
            // 这里使用输入名字过滤，遇到不合法的名字，直接过滤掉，并提示！
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence inputName, int i, int i1, int i2) {
                // Only basic CJK ideographs, the middle dot and CJK Extension A are allowed. For
                // example, typing an ASCII letter after one ideograph shows a toast and leaves
                // only that ideograph in the field.
                String temp = inputName.toString();
                // 中间点 char:183|"·" \u00b7 CJK统一汉字扩展A: \u3400-\u4db5
                String regStr = "^[\u4e00-\u9fa5\u00b7\u3400-\u4db5]+$";
                if (!TextUtils.isEmpty(temp) && !Pattern.matches(regStr, temp)) {
                    ULToast.showTop(ULIdCheckDialog.this.getActivity(), ULIdCheckManager.INPUT_VALID_NAME_CHARACTER, Toast.LENGTH_SHORT);//请输入有效的名字字符
                    //汉字，中间点，CJK统一汉字扩展A
                    temp = temp.replaceAll("[^\u4e00-\u9fa5\u00b7\u3400-\u4db5]+", "");
                    // setText would fire this same watcher again, so it is detached around the
                    // replacement to avoid recursing into onTextChanged.
                    name.removeTextChangedListener(this);
                    name.setText(temp);
                    // Without this the cursor would not stay at the end after the text is
                    // replaced.
                    name.setSelection(temp.length());
                    name.addTextChangedListener(this);

                }
                if (TextUtils.isEmpty(temp)) {
                    idNameClear.setVisibility(View.INVISIBLE);
                } else {
                    idNameClear.setVisibility(View.VISIBLE);
                }
                // The filtered value is written to the input history on every keystroke, so
                // partial input is restored the next time the dialog is built.
                IdCheckShareInfo.getInstance().putString(ULIdCheckDialog.this.getActivity(), ULIdCheckConstant.IDENTITY_INFO_SHARED_NAME_INPUT_HISTORY, ULIdCheckConstant.IDENTITY_NAME_KEY, temp);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Only digits and uppercase X survive. For example, "1234x" becomes "1234", because
        // lowercase x is outside the class and is stripped rather than converted.
        idCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence inputId, int i, int i1, int i2) {
                String temp = inputId.toString();
                // 只允许数字和X
                String regStr = "^[0-9X]+$";
                if (!TextUtils.isEmpty(temp) && !Pattern.matches(regStr, temp)) {
                    ULToast.showTop(ULIdCheckDialog.this.getActivity(), ULIdCheckManager.INPUT_VALID_ID_CHARACTER, Toast.LENGTH_SHORT);
                    // 去掉所有非数字非X字符！
                    temp = temp.replaceAll("[^0-9X]+", "");
                    // setText 前移除监听，setText 后再加回来
                    idCode.removeTextChangedListener(this);
                    idCode.setText(temp);
                    idCode.setSelection(temp.length());
                    idCode.addTextChangedListener(this);
                }
                if (TextUtils.isEmpty(temp)) {
                    idNumberClear.setVisibility(View.INVISIBLE);
                } else {
                    idNumberClear.setVisibility(View.VISIBLE);
                }
                // Stored under the same history file as the name, with the number key, so both
                // fields are restored together.
                IdCheckShareInfo.getInstance().putString(ULIdCheckDialog.this.getActivity(), ULIdCheckConstant.IDENTITY_INFO_SHARED_NAME_INPUT_HISTORY, ULIdCheckConstant.IDENTITY_NUMBER_KEY, temp);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // 提交按钮
        Button btnSubmit = view.findViewById(IdCheckResourceTool.getId(this.getActivity(), "ul_btn_identity_check_submit"));
        // Submit does no validation here; it reads the fields through the ULIdCheckTool helpers,
        // which trim both values and uppercase the number, and hands them to the listener.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 读取输入内容
                String nameStr = ULIdCheckTool.getEditName(ULIdCheckDialog.this.getActivity(), view);
                String idCodeStr = ULIdCheckTool.getEditIdentityNumber(ULIdCheckDialog.this.getActivity(), view);
                ULIdCheckDialog.this.onSubmit(nameStr, idCodeStr);
            }

        });
        // 关闭按钮
        ImageButton btnClose = view.findViewById(IdCheckResourceTool.getId(this.getActivity(), "ul_btn_identity_check_close"));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Above the skip level the listener is told the close was forced before exitGame
                // ends the process, so the callback has to finish its work synchronously.
                if (idCheckLevel > ULIdCheckConstant.IDENTITY_CHECK_LEVEL_SKIP) {//必须实名制,需要退出游戏
                    ULIdCheckDialog.this.onCancel(true);
                    ULIdCheckTool.exitGame();
                } else {
                    ULIdCheckDialog.this.onCancel(false);
                }

            }
        });

        // 查看防沉迷政策
        TextView anti_addiction_rule = view.findViewById(IdCheckResourceTool.getId(this.getActivity(), "ul_btn_identity_check_anti_addiction_rule_click"));
        anti_addiction_rule.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        anti_addiction_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the notice is shown, so the two are never on
                // screen together.
                ULIdCheckDialog.this.dismiss();
                ULIdCheckManager.getInstance().showAntiAddictionNotice(ULIdCheckDialog.this.getActivity(), true);

            }
        });
        // 查看防沉迷FAQ
        TextView anti_addiction_faq = view.findViewById(IdCheckResourceTool.getId(this.getActivity(), "ul_btn_identity_check_anti_addiction_question_click"));
        anti_addiction_faq.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        anti_addiction_faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ULIdCheckDialog.this.dismiss();
                ULIdCheckManager.getInstance().showAntiAddictionQuestion(ULIdCheckDialog.this.getActivity(), true);
            }
        });

        // A badge appears only for the three listed age levels; for any other value the image
        // keeps whatever visibility the layout gives it.
        if (ageLevel == ULIdCheckConstant.GAME_AGE_LEVEL_8 || ageLevel == ULIdCheckConstant.GAME_AGE_LEVEL_12 || ageLevel == ULIdCheckConstant.GAME_AGE_LEVEL_16) {
            //显示年龄层级标志
            ImageView iv_age_level_notice = view.findViewById(IdCheckResourceTool.getId(this.getActivity(), "ul_iv_age_level_notice"));
            iv_age_level_notice.setVisibility(View.VISIBLE);
            switch (ageLevel) {
                case ULIdCheckConstant.GAME_AGE_LEVEL_8:
                    iv_age_level_notice.setBackgroundResource(IdCheckResourceTool.getDrawableId(ULIdCheckDialog.this.getActivity(), "ul_identity_check_game_age_level_8"));
                    break;
                case ULIdCheckConstant.GAME_AGE_LEVEL_12:
                    iv_age_level_notice.setBackgroundResource(IdCheckResourceTool.getDrawableId(ULIdCheckDialog.this.getActivity(), "ul_identity_check_game_age_level_12"));
                    break;
                case ULIdCheckConstant.GAME_AGE_LEVEL_16:
                    iv_age_level_notice.setBackgroundResource(IdCheckResourceTool.getDrawableId(ULIdCheckDialog.this.getActivity(), "ul_identity_check_game_age_level_16"));
                    break;
                default:
                    iv_age_level_notice.setVisibility(View.INVISIBLE);
            }
        }
        // 默认不显示
        view.setVisibility(View.GONE);
        return view;
    }

    /**
     * 关闭弹窗
     *
     * @param isForce 是否强制关闭
     */
    private void onCancel(boolean isForce) {
        // 执行外部回调方法
        if (this.actionListener != null) {
            // Forwards only when a listener was given.
            this.actionListener.onCancel(isForce);
        }
    }

    /**
     * 提交事件
     */
    private void onSubmit(String name, String idNumber) {
        // 执行外部回调方法
        if (this.actionListener != null) {
            // Forwards the values exactly as read from the fields, with no further checks.
            this.actionListener.onSubmit(name, idNumber);
        }
    }

}
