/*
 * Binds a multi-select dictionary field. At bind time it rebuilds the selection from the current
 * data, shows it and publishes it. A click opens a checklist dialog whose positive button replaces
 * the selection. One selected list is created per bind and shared by the click handler, the dialog
 * and apply, so each dialog starts from the last confirmed choice. When the option source is a
 * dictionary name with no local entries, the click first fetches that dictionary over HTTP and
 * stores it in the database.
 */
package com.aldelin.sgcp.util.tvf.behavior;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.bean.PropertyDictSimple;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.annotation.Type;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.tvf.IViewBehavioralControl;
import com.aldelin.sgcp.util.tvf.ViewBehavioralController;
import com.aldelin.sgcp.util.tvf.core.ControllerCore.ViewAttribute;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 多选字典项的视图行为组件。数据源：+id为字典名（本地没有时通过action_dicts取得并存入数据库）
 * 或PropertyDictSimple列表；-id为当前选中项（PropertyDictSimple列表，或逗号分隔的id）。
 * 控件显示选中项名称，请求参数为逗号分隔的id；每次选择后通知CheckedNumberListener
 */
@Type(type = "multioptional")
public class BehaviorMultiOptional implements IViewBehavioralControl {
    /**
     * This is static, so the one listener set through setCheckedNumber serves every field of every
     * form until it is replaced.
     */
    private static CheckedNumberListener sCheckedNumber;

    public interface CheckedNumberListener {
        void checkedNumber(int numberNow, ViewAttribute attr, ArrayList<PropertyDictSimple> selected);

        /** false时（如查看模式）不能打开选择对话框 */
        boolean clickAble();
    }

    public static void setCheckedNumber(CheckedNumberListener listener) {
        sCheckedNumber = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void dispatchBehavior(final ViewAttribute config, final View view, Object value,
                                 final ViewBehavioralController factory) {
        final ArrayList<PropertyDictSimple> selected = new ArrayList<PropertyDictSimple>();
        // As used below, the true flag reads the current selection and the false flag reads the
        // option source.
        Object current = factory.getData(config, true);
        // A list is taken as items already resolved. Any other non-null value is treated as
        // comma-separated ids and matched against the local options.
        if (current instanceof List) {
            selected.addAll((List<PropertyDictSimple>) current);
        } else if (current != null) {
            for (PropertyDictSimple item : localOptions(factory.getData(config, false))) {
                // Wrapping both sides in commas matches whole ids only. For current "3,12", id 1
                // tests ",1," against ",3,12," and fails, while id 12 matches.
                if (("," + current + ",").contains("," + item.getId() + ",")) {
                    selected.add(item);
                }
            }
        }
        apply(config, view, selected, factory);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is blocked only when a listener exists and refuses clicks; with no
                // listener the field can always be opened.
                if (sCheckedNumber != null && !sCheckedNumber.clickAble()) {
                    return;
                }
                final Object source = factory.getData(config, false);
                List<PropertyDictSimple> options = localOptions(source);
                // The dialog opens directly when local options exist or the source is not a name.
                // A null source also reaches showDialog with an empty list, which shows the none
                // tip.
                if (!options.isEmpty() || !(source instanceof String)) {
                    showDialog(config, view, options, selected, factory);
                    return;
                }
                final Context context = view.getContext();
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("domainNames", source.toString()));
                HttpSender sender = new HttpSender(context, HttpFactory.getInstance().getHttpClient(),
                        context.getString(R.string.action_dicts), params, null, false, true, new HttpCallback() {
                    @Override
                    public void onReceive(String json, int... tags) {
                        try {
                            List<PropertyDict> dicts = new Gson().fromJson(json,
                                    new TypeToken<List<PropertyDict>>() {
                                    }.getType());
                            // Any exception while parsing, storing or showing the fetched entries
                            // is reported with the dict_convert_error tip.
                            new DatabaseOperate(context).addDictionary(dicts, source.toString());
                            // Copying into a PropertyDictSimple list relies on PropertyDict being
                            // a subtype of it.
                            showDialog(config, view, new ArrayList<PropertyDictSimple>(dicts), selected, factory);
                        } catch (Exception e) {
                            Utils.showTip(R.string.dict_convert_error, false);
                        }
                    }

                    @Override
                    public void onFail(String message, int... tags) {
                        Utils.showTip(message, false);
                    }
                }, 0);
                HttpFactory.getDialogInstance(context).execRequestShowProgress(sender);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static List<PropertyDictSimple> localOptions(Object source) {
        if (source instanceof String) {
            return new ArrayList<PropertyDictSimple>(Utils.getDicts(source.toString()));
        }
        return source instanceof List ? (List<PropertyDictSimple>) source
                : Collections.<PropertyDictSimple>emptyList();
    }

    private void showDialog(final ViewAttribute config, final View view, final List<PropertyDictSimple> options,
                            final ArrayList<PropertyDictSimple> selected, final ViewBehavioralController factory) {
        // With no options a tip is shown instead of an empty dialog.
        if (options.isEmpty()) {
            Utils.showTip(R.string.dict_none_error, false);
            return;
        }
        String[] names = new String[options.size()];
        final ListView list = new ListView(view.getContext());
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        for (int i = 0; i < names.length; i++) {
            names[i] = options.get(i).getDisplayName();
        }
        list.setAdapter(new ArrayAdapter<String>(view.getContext(),
                android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < names.length; i++) {
            // Options are pre-checked when the current selection contains them, which compares
            // items with PropertyDictSimple.equals.
            list.setItemChecked(i, selected.contains(options.get(i)));
        }
        new BaseDialog.Builder(view.getContext()).setTitle(R.string.please_selecter).addCloseIcon()
                .setDialogContentView(list).addPositiveButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
            @Override
            public boolean onDialogButtonClick(View v) {
                // The shared selection is rebuilt in option order from the checked rows, then
                // shown, published and its size reported.
                selected.clear();
                for (int i = 0; i < options.size(); i++) {
                    if (list.isItemChecked(i)) {
                        selected.add(options.get(i));
                    }
                }
                apply(config, view, selected, factory);
                if (sCheckedNumber != null) {
                    sCheckedNumber.checkedNumber(selected.size(), config, selected);
                }
                return false;
            }
        }).show();
    }

    /** 显示选中项的名称，发布其id */
    private void apply(ViewAttribute config, View view, List<PropertyDictSimple> selected,
                       ViewBehavioralController factory) {
        // Ids and names are joined with commas in selection order. An empty selection shows empty
        // text and publishes an empty string.
        List<String> ids = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        for (PropertyDictSimple item : selected) {
            ids.add(item.getId());
            names.add(item.getDisplayName());
        }
        // A view that is neither an InputView nor a TextView shows nothing, but the ids are still
        // published.
        if (view instanceof InputView) {
            ((InputView) view).setText(TextUtils.join(",", names));
        } else if (view instanceof TextView) {
            ((TextView) view).setText(TextUtils.join(",", names));
        }
        if (Utils.validateString(config.requestKey)) {
            factory.addRequestParameter(config.requestKey, TextUtils.join(",", ids));
        }
    }
}
