/*
 * Each implementation receives the owning ViewBehavioralController, so it can read data and
 * publish request parameters through it.
 */
package com.aldelin.sgcp.util.tvf;

import android.view.View;

import com.aldelin.sgcp.util.tvf.core.ControllerCore.ViewAttribute;

/**
 * 视图行为组件：配置表中type不为空的控件，由对应类型的组件填充数据、发布请求参数并添加监听
 */
public interface IViewBehavioralControl {
    void dispatchBehavior(ViewAttribute config, View view, Object value, ViewBehavioralController factory);
}
