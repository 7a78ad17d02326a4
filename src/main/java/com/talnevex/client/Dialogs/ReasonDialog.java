/*
 * Lets the user pick a cancellation reason from a radio group of six options and send it back to
 * the caller. Options one to five map to string resources. Option six reveals a text field whose
 * trimmed text must be at least ten characters. The choice is kept in reasonId and reason, which
 * onCheckedChanged updates. onClick reads them when Send is pressed and passes either the preset
 * string or the typed text to the listener. The dialog is not cancelable, so it closes only
 * through Send or Cancel.
 */
package com.talnevex.client.Dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.talnevex.client.R;

public class ReasonDialog extends DialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Defaults to 1, with reason set to reason1 in onCreateView, so pressing Send with no radio
     * change sends the first reason.
     */
    String reason ;
    int reasonId=1;

    Button btnSendCancel,btnCancel;
    EditText edtReason ;
    private RadioGroup radioGroup;



    /**
     * Creates the fragment with an empty arguments bundle; no values are passed in.
     */
    public static ReasonDialog newInstance() {
        Bundle args = new Bundle();
        ReasonDialog fragment = new ReasonDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private OnclickSendCancelListner mOnclickSendCancelListner;

    public interface OnclickSendCancelListner {
        void onClick(String reason);
    }


    public void setOnclickSendCancelListner(OnclickSendCancelListner l) {
        this.mOnclickSendCancelListner = l;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off dismissal by back or by touching outside the dialog.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.reason_dialog_layout, container, false);
        int width_300dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getActivity().getResources().getDisplayMetrics());
        // The DialogFragment has already created its dialog by the time onCreateView runs, so
        // getDialog() can be sized here.
        getDialog().getWindow().setLayout(width_300dp, LinearLayout.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.cancel_dialog_bg);

        // Needs the fragment to be attached, since getString resolves through the host activity's
        // resources.
        reason=getString(R.string.reason1);
        edtReason = (EditText) v.findViewById(R.id.edtReason);
        btnSendCancel = (Button) v.findViewById(R.id.btnSendCancel);
        btnCancel = (Button) v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnSendCancel.setOnClickListener(this);

        radioGroup = (RadioGroup) v.findViewById(R.id.myRadioGroup);
        radioGroup.setOnCheckedChangeListener(this);

        return v;

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

        switch (i) {
            case R.id.reason1:
                reasonId = 1;
                reason = getString(R.string.reason1);
                // Hiding the field keeps any text typed into it, so returning to option six shows
                // the earlier text again.
                edtReason.setVisibility(View.GONE);
                break;
            case R.id.reason2:
                reasonId = 2;
                edtReason.setVisibility(View.GONE);
                reason = getString(R.string.reason2);
                break;
            case R.id.reason3:
                reasonId = 3;
                edtReason.setVisibility(View.GONE);
                reason = getString(R.string.reason3);
                break;
            case R.id.reason4:
                reasonId = 4;
                edtReason.setVisibility(View.GONE);
                reason = getString(R.string.reason4);
                break;
            case R.id.reason5:
                reasonId = 5;
                reason = getString(R.string.reason5);
                edtReason.setVisibility(View.GONE);
                break;
            // Option six leaves reason unchanged. onClick uses the text field instead when
            // reasonId is 6.
            case R.id.reason6:
                reasonId = 6;
                edtReason.setVisibility(View.VISIBLE);
                break;
        }


    }

    @Override
    public void onClick(View view) {


        // The missing braces make the whole send block depend on this check. With no listener set,
        // Send does nothing, not even dismiss.
        if (view.getId() == R.id.btnSendCancel)
            if (mOnclickSendCancelListner != null) {
                if (reasonId == 6) {
                    // Uses the trimmed length. For example, "  too late  " trims to 8 characters,
                    // so a toast is shown and the dialog stays open.
                    if (edtReason.getText().toString().trim().length()<10){
                        Toast.makeText(getActivity(), getString(R.string.enter_reaon_greater_than), Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        mOnclickSendCancelListner.onClick(edtReason.getText().toString().trim());
                    }
                } else
                    mOnclickSendCancelListner.onClick(reason);
                // Reached only after the listener has been called; the short-text path returns
                // before this line.
                dismiss();
            }

        // Cancel closes the dialog without calling the listener.
        if (view.getId() == R.id.btnCancel)
            dismiss();

    }
}
