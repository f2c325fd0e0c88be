/*
 * Lazy-loading fragment base that creates its ViewModel from the first type argument found on its
 * superclass chain and wires the ViewModel's UI events: toast messages are shown, and finish and
 * back-press requests go to mActivity. onViewCreated creates the ViewModel and subscribes before
 * handing over to the parent, so the observers exist before the parent's view setup runs.
 */
package com.soldaren.common.ui.base;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.soldaren.common.utils.ToastUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 带 ViewModel 的懒加载 Fragment: ViewModel 的类型取自泛型参数, 并响应它的 toast、结束和返回事件.
 */
public abstract class BaseVMFragment<VM extends BaseViewModel> extends BaseLazyFragment {
    protected VM mViewModel;

    @SuppressWarnings("unchecked")
    protected VM createViewModel() {
        Type type = getClass().getGenericSuperclass();
        // Walks up the superclasses until one is parameterized, e.g. MyFragment extends
        // BaseVMFragment<MyVM> yields BaseVMFragment<MyVM> at once; reaching Object or a non-class
        // type gives null.
        while (!(type instanceof ParameterizedType)) {
            if (!(type instanceof Class) || type == Object.class) {
                return null;
            }
            type = ((Class<?>) type).getGenericSuperclass();
        }
        Type vmType = ((ParameterizedType) type).getActualTypeArguments()[0];
        // A type variable is not a Class, so an unresolved VM yields null.
        if (!(vmType instanceof Class)) {
            return null;
        }
        // Scoped to this fragment, so the same instance is returned across its configuration
        // changes.
        return ViewModelProviders.of(this).get((Class<VM>) vmType);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mViewModel = createViewModel();
        observeLiveData();
        super.onViewCreated(view, savedInstanceState);
    }

    protected void observeLiveData() {
        // Subclasses without a resolvable ViewModel skip the event wiring.
        if (mViewModel == null) {
            return;
        }
        BaseViewModel.UIChangeLiveData data = mViewModel.getUIChangeLiveData();
        // The fragment is the lifecycle owner, so events are delivered only while it is at least
        // started.
        data.getToastEvent().observe(this, message -> ToastUtils.showShort(message));
        data.getFinishEvent().observe(this, v -> mActivity.finish());
        data.getOnBackPressedEvent().observe(this, v -> mActivity.onBackPressed());
    }
}
