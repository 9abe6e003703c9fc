/*
 * Binds a SettingCheckView to one config entry. It shows the value as checked or unchecked and
 * publishes that state under requestKey at once. On every toggle it republishes the state and then
 * forwards the change to the controller's OnCheckStatusChanged listener, if one is set.
 */
package com.aldelin.sgcp.util.tvf.behavior;

import android.view.View;

import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.annotation.Type;
import com.aldelin.sgcp.util.tvf.IViewBehavioralControl;
import com.aldelin.sgcp.util.tvf.ViewBehavioralController;
import com.aldelin.sgcp.util.tvf.core.ControllerCore.ViewAttribute;
import com.aldelin.sgcp.widget.SettingCheckView;

/**
 * 开关（SettingCheckView）的视图行为组件：数据为Boolean（或"true"/"false"），
 * 请求参数为"true"/"false"，每次切换都重新发布
 */
@Type(type = "checkbox")
public class BehaviorCheckBox implements IViewBehavioralControl {

    public interface OnCheckStatusChanged {
        void onCheckStatusChanged(ViewAttribute attr, View view, boolean checked);
    }

    @Override
    public void dispatchBehavior(final ViewAttribute config, View view, Object value,
                                 final ViewBehavioralController factory) {
        SettingCheckView checkView = (SettingCheckView) view;
        // The listener is cleared before the initial state is set, so that setting it cannot reach
        // a handler left by an earlier binding of the same view.
        checkView.setOnCheckEvent(null);
        // String.valueOf turns null into "null". So null, and anything other than a
        // case-insensitive "true", leaves the box unchecked.
        checkView.setChecked(Boolean.parseBoolean(String.valueOf(value)));
        publish(config, checkView.isChecked(), factory);
        checkView.setOnCheckEvent(new SettingCheckView.OnCheckListener() {
            @Override
            public void onChecked(View v, Boolean isChecked) {
                publish(config, isChecked, factory);
                if (factory.getOnCheckStatusChangedListener() != null) {
                    factory.getOnCheckStatusChangedListener().onCheckStatusChanged(config, v, isChecked);
                }
            }
        });
    }

    private void publish(ViewAttribute config, boolean checked, ViewBehavioralController factory) {
        // Without a valid requestKey the state is shown but never sent.
        if (Utils.validateString(config.requestKey)) {
            factory.addRequestParameter(config.requestKey, String.valueOf(checked));
        }
    }
}
