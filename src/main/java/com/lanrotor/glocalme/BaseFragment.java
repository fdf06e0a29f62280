/*
 * Base for fragments. Once the view is created, it passes that view to the subclass's findViews
 * and setListener, and on destroy it clears toasts for the host activity. It also offers view
 * lookup, FormValidator form checking that toasts the first failure not ignored, and activity
 * launches from the host.
 */
package com.lanrotor.glocalme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lanrotor.glocalme.util.ToastUtil;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.iface.IValidationCallback;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("unused")
public abstract class BaseFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        setListener(view);
    }

    @Override
    public void onDestroy() {
        ToastUtil.clear(getActivity(), null);
        super.onDestroy();
    }

    /**
     * Searches the whole host activity, not this fragment's view. It needs the fragment to be
     * attached, because getActivity returns null otherwise.
     */
    protected <T> T find(int id) {
        return (T) getActivity().findViewById(id);
    }

    protected <T> T find(View root, int id) {
        return (T) root.findViewById(id);
    }

    protected abstract void findViews(View layout);

    protected abstract void setListener(View layout);

    /**
     * Same logic as BaseActivity.validateForm, but it validates this fragment's fields. Only the
     * first failure whose view id is not in ignoreViews is toasted, and the flag is read right
     * after validate returns.
     */
    protected boolean validateForm(Activity context, final int... ignoreViews) {
        final AtomicBoolean hasValidationFail = new AtomicBoolean(false);
        FormValidator.validate(this, new IValidationCallback() {

            @Override
            public void validationComplete(boolean result, List<FormValidator.ValidationFail> failures) {
                if (failures != null && ignoreViews != null) {
                    for (FormValidator.ValidationFail vf : failures) {
                        boolean isIgnore = false;
                        for (int id : ignoreViews) {
                            if (id == vf.view.getId()) {
                                isIgnore = true;
                                break;
                            }
                        }
                        if (isIgnore == false) {
                            hasValidationFail.set(true);
                            ToastUtil.showFailureTips((Activity) vf.view.getContext(), vf.message);
                            break;
                        }
                    }
                }
            }
        });
        return !hasValidationFail.get();
    }

    /**
     * Both overloads launch from the host activity, so the fragment must be attached.
     */
    protected void redirectActivity(Class<? extends Activity> target) {
        Intent it = new Intent(getActivity(), target);
        startActivity(it);
    }

    protected void redirectActivity(Class<? extends Activity> target, Bundle data) {
        Intent it = new Intent(getActivity(), target);
        it.putExtras(data);
        startActivity(it);
    }
}
