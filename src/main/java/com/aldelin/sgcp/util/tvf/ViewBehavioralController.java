/*
 * Applies a parsed table of view attributes to a view tree, fills each found view from a
 * subclass-supplied data source, then reads the views back into request parameters and validates
 * them. The flow is applyConfig, then for each attribute findViewById, setViewVisableStatus and
 * executeBehavior. executeBehavior either records the view under its request key and writes its
 * text, or hands it to a control chosen by the attribute's type. getRequestParams later reads text
 * from the recorded views, merges extra parameters and drops queued removals.
 * validateRequestParams checks a parameter map against the attributes gathered during applyConfig.
 */
package com.aldelin.sgcp.util.tvf;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.tvf.behavior.BehaviorCheckBox.OnCheckStatusChanged;
import com.aldelin.sgcp.util.tvf.behavior.BehaviorOptional.OnOptionClickListener;
import com.aldelin.sgcp.util.tvf.core.ControllerCore;
import com.aldelin.sgcp.util.tvf.core.ControllerCore.ViewAttribute;
import com.aldelin.sgcp.widget.InputView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * View 控制器，主要用于配置文件解析结果的执行，以调用者的角度来说不关心配置文件的
 * 意义，但是调用者只需要关心两个人，一个是requestkey，用于联网请求参数的封装；一个是
 * 数据源的获取，通过继承方式实现，该数据源中包含UI代码中相关控件的数据显示
 * 
 * <b><i>特别注意： </i></b>： 子类必须重载 {@link #getConvenientDataSource()}
 * 方法，从而获取{@link SparseArray} 形式的数据源，即通过控件id获取显示的数据。这种数据源获取
 * 的形势，使得解析配置文件的时候，拿到对应的view之后，可以级联的得到相关的数据，而且符合面向对象的原则；
 * 
 * <i> 对于单独继承自{@link ViewBehavioralController}的子类，且未重写 {@link #getConvenientDataSource()}
 * 方法，那么该子类必须重写 {@link #getDataSource()} 改方法，将以{@link HashMap}的形式返回
 * 数据源，本类内部不建议使用{@link #getDataSource()} 的方式来获取返回值</i>。
 * 
 */
public abstract class ViewBehavioralController {
    /**
     * Config table from ControllerCore.read, looked up by view id in the int overloads below; it
     * stays null until the first applyConfig, so those overloads must not be called before it.
     */
    private LinkedHashMap<Integer, ViewAttribute> mAttrs;
    /**
     * Key-based data source from getDataSource, looked up by attr.key or "oc"+key.
     */
    private HashMap<String, Object> mDataSrc;
    /**
     * Id-based data source from getConvenientDataSource, looked up by view id or its negation;
     * getData checks it before the map.
     */
    private SparseArray<Object> mCDataSrc;
    /**
     * Request keys to drop from the result as the last step of getRequestParams; created on first
     * use by removeRequestParameter(String).
     */
    private ArrayList<String> mPendingRemoveParams;
    /**
     * One map object reused by every getRequestParams call, so a caller holding an earlier result
     * sees it cleared and refilled.
     */
    private HashMap<String, String> mFinalParams;
    /**
     * With isOc set, getData looks up the map key "oc" + attr.key and the sparse key -viewId
     * instead of the plain ones.
     */
    public static final String OC = "oc";// 数据源关键字前缀
    /**
     * One-shot switch: applyConfigWithoutDataSource sets it and applyConfig clears it once its
     * loop ends.
     */
    private boolean mApplyConfigWithoutLoadDataSource;// 应用配置表时是否不从数据源中获取数据，默认false
    /**
     * Passed to ControllerCore.setPrefix at the start of every applyConfig, before the table is
     * read.
     */
    private String mTempPrefix;// 子配置表的前缀

    private final String VISIBLE = "visible";
    private final String INVISIBLE = "invisible";
    private final String GONE = "gone";

    /**
     * Each instance gets its own control map from ControllerCore, keyed by type name.
     */
    public ViewBehavioralController() {
    	super();
		mController = ControllerCore.getAllClasseInstanceInPkg();
    }

    public ViewBehavioralController(String prefix) {
    	super();
		mTempPrefix = prefix;
		mController = ControllerCore.getAllClasseInstanceInPkg();
    }
    /**
     * Called for every view that is found, before its data is filled or dispatched.
     */
    public interface OnViewFoundListener {
        public void onFound(View v, ViewAttribute attr);
    }

    /**
     * Controls keyed by attr.type; executeBehavior uses one only when the attribute has a
     * non-empty type.
     */
    private HashMap<String, IViewBehavioralControl> mController;
    /**
     * One-shot switch consumed and cleared by buildDataSource.
     */
    private boolean mApplyConfigWithReloadDataSource;
    /**
     * Request key to view, filled by executeBehavior only on the untyped path; a later view with
     * the same key replaces the earlier one.
     */
    private HashMap<String, View> mRequestData = new HashMap<String, View>();
    /**
     * Extra parameters; getRequestParams merges them after the view values, so they override a
     * view with the same key.
     */
    private HashMap<String, String> mExtraParamsMap = new HashMap<String, String>();
    private ArrayList<String> mIgnoreRequired = new ArrayList<String>();
    /**
     * Attributes to validate, keyed by request key and filled for every found view whether typed
     * or not.
     */
    private HashMap<String, ViewAttribute> mValidateMap = new HashMap<String, ViewAttribute>();
    private OnOptionClickListener mOnOptionClick = null;
    private OnViewFoundListener mOnViewFound = null;
    private OnCheckStatusChanged mOnCheckedChangedListener = null;

    public void applyConfig(final Activity context, String configSrc) {
        applyConfig(context.getWindow(), configSrc);
    }

    public void applyConfig(final Window context, String configSrc) {
        applyConfig(context.getDecorView(), configSrc);
    }

    /**
     * The table is read only on the first call; later calls reuse mAttrs and ignore configSrc.
     */
    public void applyConfig(final View content, String configSrc) {
    	ControllerCore.setPrefix(mTempPrefix);
        mAttrs = mAttrs == null ? ControllerCore.read(configSrc) : mAttrs;
        // Data sources must be ready before the loop because executeBehavior reads from them for
        // each attribute.
        buildDataSource();

        Iterator<Map.Entry<Integer, ViewAttribute>> iter = mAttrs
                .entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, ViewAttribute> entry = iter.next();
            ViewAttribute attr = entry.getValue();
            int fieldId = attr.viewId;
            // Returns null for an id not in this tree; both following calls accept null, and
            // executeBehavior reports it.
            View v = content.findViewById(fieldId);
            setViewVisableStatus(attr.visible, v);
            executeBehavior(v, attr);
        }
        // Clearing here makes applyConfigWithoutDataSource affect just one application.
        mApplyConfigWithoutLoadDataSource = false;
    }

    /**
     * Only the strings "visible", "invisible" and "gone" change visibility; any other text leaves
     * it as it is, and a null string with a found view would throw.
     */
    private void setViewVisableStatus(String visible, View v) {
        // 未找到的控件交由 executeBehavior 提示
        if (v == null) {
            return;
        }
        if (visible.equals(VISIBLE)) {
            v.setVisibility(View.VISIBLE);
        } else if (visible.equals(INVISIBLE)) {
            v.setVisibility(View.INVISIBLE);
        } else if (visible.equals(GONE)) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Re-fetches a source when the reload switch is set or nothing is cached yet; otherwise values
     * changed through setData stay in place, while a reload replaces them with fresh subclass
     * data.
     */
    private void buildDataSource() {
        mDataSrc = mApplyConfigWithReloadDataSource || mDataSrc == null ? getDataSource()
                : mDataSrc;
        mCDataSrc = mApplyConfigWithReloadDataSource || mCDataSrc == null ? getConvenientDataSource()
                : mCDataSrc;
        mApplyConfigWithReloadDataSource = false;
    }

    public void executeBehavior(View v, ViewAttribute attr) {
        // Guarantees a map after the first call even when getDataSource returns null, so
        // setData(String, Object) can store into it.
        mDataSrc = mDataSrc == null ? new HashMap<String, Object>() : mDataSrc;
        if (v != null) {
            if (mOnViewFound != null) {
                mOnViewFound.onFound(v, attr);
            }
            prepareValidateData(attr);
            // Value is null when data loading is switched off, and then fillViewData leaves the
            // view text as it is.
            Object value = mApplyConfigWithoutLoadDataSource ? null : getData(attr, false);

            // Untyped path: the view is recorded for request parameters and filled directly;
            // otherwise the control for attr.type takes the view, value and this controller.
            if (mController == null || !Utils.validateString(attr.type)) {
                if (Utils.validateString(attr.requestKey)) {
                    mRequestData.put(attr.requestKey, v);
                }
                fillViewData(v, attr, value);
            } else {
                IViewBehavioralControl control = mController.get(attr.type);
                control.dispatchBehavior(attr, v, value, this);
            }
        } else {
            // A missing view only produces a tip; the attribute is neither validated nor recorded.
            Utils.showTip("View with key " + attr.key + " is not found", false);
        }
    }

    /**
     * 准备相关每个子节点中含有的验证信息
     * 
     * @param attr
     */
    private void prepareValidateData(ViewAttribute attr) {
        // Attributes sharing one request key overwrite each other, so only the last one is
        // validated.
        mValidateMap.put(attr.requestKey, attr);
    }

    private void fillViewData(View v, ViewAttribute attr, Object value) {
        try {
            // A custom method returning true means it handled the view; otherwise a non-null value
            // is written as text.
            if (!ControllerCore.invokeCustomMethod(attr, v, value)
                    && value != null) {
                if (v instanceof TextView) {
                    ((TextView) v).setText(value.toString());
                } else if (v instanceof InputView) {
                    ((InputView) v).setText(value.toString());
                } else {
                    // Fallback for other views needs a public setText(String); any failure is
                    // logged and swallowed.
                    Method m = v.getClass().getMethod("setText", String.class);
                    m.invoke(v, value.toString());
                }
            }
        } catch (Exception e) {
            Debug.Log(e);
        }
    }

    /**
     * 获取当前viewAttribute含有的对应的值，优先采用SparseArray，其次是HashMap
     * 
     * @param attr
     * @return
     */
    public final Object getData(ViewAttribute attr, boolean isOc) {
        Object value = null;
        if (mCDataSrc != null) {
            // Example: viewId 12 reads sparse key 12, or -12 when isOc is true.
            value = mCDataSrc.get(isOc ? -attr.viewId : attr.viewId);
            // The map is consulted only when the sparse source has no entry, e.g. key "name" or,
            // with isOc, "ocname".
            if (value == null && mDataSrc != null)
                value = mDataSrc.get(isOc ? OC + attr.key : attr.key);
        } else if (mDataSrc != null) {
            value = mDataSrc.get(isOc ? OC + attr.key : attr.key);
        }
        return value;
    }

    /**
     * 获取请求参数列表
     * 
     * @param refresh
     *            false:复用以前的列表，true:获取新的参数列表对象
     * @return
     */
    public Map<String, String> getRequestParams(boolean refresh) {
        // Returns the last built map without reading the views again, so it can be stale after
        // edits.
        if (!refresh && mFinalParams != null) {
            return mFinalParams;
        } else {
            return getRequestParams();
        }
    }

    /**
     * 获取请求参数列表
     * 
     * @return
     */
    public Map<String, String> getRequestParams() {
        // Reuses and clears the same map, so keys that disappeared since the last call are not
        // carried over.
        mFinalParams = mFinalParams == null ? new HashMap<String, String>()
                : mFinalParams;
        mFinalParams.clear();
        Iterator<Map.Entry<String, View>> iter = mRequestData.entrySet()
                .iterator();
        while (iter.hasNext()) {
            Map.Entry<String, View> entry = iter.next();
            View v = entry.getValue();
            String value = null;
            // Checked first; an EditText is a TextView and takes this branch.
            if (v instanceof TextView) {
                value = ((TextView) entry.getValue()).getText().toString();
            } else if (v instanceof InputView) {
                value = ((InputView) entry.getValue()).getText().toString();
            } else {
                try {
                    // getMethod finds only public methods, inherited ones included. On any failure
                    // this view is skipped and the loop goes on with the remaining views.
                    Method m = v.getClass().getMethod("getText");
                    Object obj = m.invoke(v);
                    // A null result throws here and is caught below, so that view is skipped too.
                    value = obj.toString();
                } catch (NoSuchMethodException err) {
                    Utils.showTip(
                            "Can not find the method named getText in the view:"
                                    + v.getClass().getName(), true);
                    Debug.Log(err);
                    continue;
                } catch (Exception e) {
                    Debug.Log(e);
                    continue;
                }
            }
            // 移除空格。牛逼吧？
            value = value.replace(" ", "");
            mFinalParams.put(entry.getKey(), value);
        }
        // Applied after view values, so an extra parameter replaces a view value with the same
        // key.
        mFinalParams.putAll(mExtraParamsMap);
        // Applied last, so a queued key is dropped even if it was also added as an extra parameter
        // afterwards.
        if (mPendingRemoveParams != null) {
            for (String s : mPendingRemoveParams) {
                mFinalParams.remove(s);
            }
        }
        return mFinalParams;
    }

    /**
     * 验证请求参数是否合法
     * 
     * @param params
     *            参数列表
     * @return
     */
    public boolean validateRequestParams(Map<String, String> params) {

        // HashMap order decides which field is checked first; the method stops at the first
        // failure, which gets the error or focus.
        Iterator<Map.Entry<String, ViewAttribute>> it = mValidateMap.entrySet()
                .iterator();

        while (it.hasNext()) {
            Map.Entry<String, ViewAttribute> entry = it.next();
            String key = entry.getKey();
            // Keys added by ignoreRequired skip every check, including length and validate method.
            if (mIgnoreRequired.contains(key)) {
                // 自定义该需求字段忽略该字段的是否需要验证
                continue;
            }
            ViewAttribute attr = entry.getValue();
            String value = params.get(key);
            boolean required = attr.required;
            String remind = attr.requiredRemind;
            String methodName = attr.validateMethoid;

            // A required field must be non-empty and within the length bounds; a validate method
            // is run only if one is named.
            if (required) {
                if (Utils.validateString(value)) {
                    if (!isLengthLegal(value, attr)) {
                        return false;
                    }
                    if (Utils.validateString(methodName)
                            && !execValidateMethod(methodName, value)) {
                        if (!remind.equals(""))
                            Utils.showTip(remind, false);
                        focusView(key);
                        return false;
                    }
                    continue;
                } else {
                    // An empty required value marks the view with the reminder text, or shows it
                    // as a tip when the view cannot hold an error.
                    View v = mRequestData.get(key);
                    if (v instanceof EditText) {
                        ((EditText) v).setError(remind);
                    } else if (v instanceof InputView) {
                        ((InputView) v).getEditText().setError(remind);
                    } else {
                        Utils.showTip(remind, false);
                    }
                    focusView(key);
                    return false;
                }
            } else {
                // An optional field is checked only when it has a value and a validate method;
                // e.g. with maxLength 5 and no method, "123456" passes.
                if (Utils.validateString(value)) {
                    if (Utils.validateString(methodName)) {
                        if (!isLengthLegal(value, attr)) {
                            return false;
                        }
                        if (!execValidateMethod(methodName, value)) {
                            if (!remind.equals(""))
                                Utils.showTip(remind, false);
                            focusView(key);
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * 验证数据长度是否合法
     * 
     * @param value
     *            文本
     * @param attr
     *            相关重要数据（最大最小长度）
     * @return
     */
    private boolean isLengthLegal(String value, ViewAttribute attr) {
        // Both bounds are inclusive: with minLength 2 and maxLength 5, "ab" and "abcde" pass,
        // while "a" and "abcdef" fail.
        boolean result = false;
        if (value.length() > attr.maxLength) {
            Utils.showTip("The text's length is illegal", false);
        } else if (value.length() < attr.minLength) {
            Utils.showTip("The text's length is illegal", false);
        } else {
            result = true;
        }
        if (!result) {
            // Focus uses the attribute's own request key, matching how mValidateMap is keyed.
            focusView(attr.requestKey);
        }
        return result;
    }

    /**
     * 利用反射机制调用验证方法名
     * 
     * @param methodName
     *            验证方法
     * @param value
     *            被验证的值
     * @return
     */
    private boolean execValidateMethod(String methodName, String value) {
        try {
            // Looks up a method in Utils taking one String; it is invoked with a null receiver, so
            // it must be static and return a boolean.
            Method m = Utils.class.getDeclaredMethod(methodName, String.class);
            return (Boolean) m.invoke(null, value);
        } catch (Exception e) {
            Utils.showTip(
                    "Can not found the method to validate the data, the method name is "
                            + methodName, false);
            Debug.Log(e);
            // When the method cannot be found or invoked, a tip is shown and the value counts as
            // valid.
            return true;
        }
    }

    /**
     * 根据请求关键字焦点获取焦点
     * 
     * @param key
     *            请求关键字
     */
    private void focusView(String key) {
        // Only editable views get focus; other recorded views and unknown keys are ignored.
        View v = mRequestData.get(key);
        if (v != null) {
            if (v instanceof EditText) {
                ((EditText) v).requestFocus();
            } else if (v instanceof InputView) {
                ((InputView) v).getEditText().requestFocus();
            }
        }
    }

    /**
     * 应用配置表时进行强迫性数据源加载
     */
    public ViewBehavioralController applyConfigWithReloadDataSource() {
        // Takes effect at the next applyConfig, where buildDataSource clears it.
        this.mApplyConfigWithReloadDataSource = true;
        return this;
    }

    /**
     * 不从数据源中获取数据
     * 
     * @return
     */
    public ViewBehavioralController applyConfigWithoutDataSource() {
        mApplyConfigWithoutLoadDataSource = true;
        return this;
    }

    /**
     * 添加额外的请求参数
     * 
     * @param requestKey
     *            请求关键字
     * @param value
     *            参数值
     */
    public void addRequestParameter(String requestKey, String value) {
        // Stays in place across getRequestParams calls until removeRequestParameter deletes it.
        mExtraParamsMap.put(requestKey, value);
    }

    /**
     * 添加额外的请求参数
     * 
     * @param fieldId
     *            当前的控件id
     * @param value
     *            值
     */
    public void addRequestParameter(int fieldId, String value) {
        // Only attributes with a non-empty request key are accepted; unknown ids are ignored.
        ViewAttribute vattr = mAttrs.get(fieldId);
        if (vattr != null && Utils.validateString(vattr.requestKey)) {
            mExtraParamsMap.put(vattr.requestKey, value);
        }
    }

    /**
     * 重置移除待队列
     */
    public void resetPendingRemoveQueue() {
        // Queued keys are kept until this is called, so they affect every later getRequestParams.
        if (mPendingRemoveParams != null)
            mPendingRemoveParams.clear();
    }

    /**
     * 将某个数据从待移除队列，移除
     * 
     * @param fieldId
     */
    public void removeFromPendingRemoveQueue(int fieldId) {
        if (mPendingRemoveParams != null) {
            ViewAttribute attr = mAttrs.get(fieldId);
            // The attribute lookup runs only when a queue exists, so mAttrs is not touched before
            // the first removal.
            if (attr != null && attr.requestKey != null)
                mPendingRemoveParams.remove(attr.requestKey);
        }
    }

    /**
     * 将某个数据从待移除队列，移除
     * 
     * @param requestKey
     */
    public void removeFromPendingRemoveQueue(String requestKey) {
        if (mPendingRemoveParams != null)
            mPendingRemoveParams.remove(requestKey);
    }

    /**
     * 移除某个请求参数
     * 
     * @param fieldId
     *            控件id
     */
    public void removeRequestParameter(int fieldId) {
        ViewAttribute vattr = mAttrs.get(fieldId);
        if (vattr != null && Utils.validateString(vattr.requestKey)) {
            removeRequestParameter(vattr.requestKey);
        }
    }

    /**
     * 移除某个请求参数，若不在额外参数中则将其添加到待移除请求参数中
     * 
     * @param key
     *            请求关键字
     */
    public void removeRequestParameter(String key) {
        // An extra parameter is simply deleted; any other key is queued so that the view value is
        // dropped later, e.g. removing "phone" when it is only a view value queues "phone".
        if (mExtraParamsMap.remove(key) == null) {
            mPendingRemoveParams = mPendingRemoveParams == null ? new ArrayList<String>()
                    : mPendingRemoveParams;
            mPendingRemoveParams.add(key);
        }
    }

    /**
     * 获取请求关键字
     * 
     * @param fieldId
     * @return
     */
    public String getRequestKey(int fieldId) {
        // Uses the cached table, so it works only after applyConfig has run.
        ViewAttribute vattr = mAttrs.get(fieldId);
        return vattr == null ? null : vattr.requestKey;
    }

    /**
     * 读取配置表，获取其中对应控件的requestkey
     * 
     * @param url
     * @param fieldId
     * @return
     */
    public String getRequestKey(String url, int fieldId) {
        String key = null;
        // Reads the given table each time without changing mAttrs, so it can be used for another
        // configuration.
        LinkedHashMap<Integer, ViewAttribute> map = ControllerCore.read(url);
        if (map != null) {
            ViewAttribute vattr = map.get(fieldId);
            if (vattr != null) {
                key = vattr.requestKey;
            }
        }
        return key;
    }

    /**
     * 将某个数据存放到数据源{@code HashMap}中
     * 
     * @param key
     *            数据源的关键字
     * @param value
     *            数据值
     */
    public void setData(String key, Object value) {
        // mDataSrc is null until executeBehavior first runs, so this must not be called earlier.
        mDataSrc.put(key, value);
    }

    /**
     * 移除某个数据源的值
     * 
     * @param key
     *            数据源的关键字
     */
    public void removeData(String key, Object value) {
        mDataSrc.remove(key);
    }

    /**
     * 将某个数据存放到数据源{@link SparseArray}中，也可以存放到数据源{@link HashMap}中（若存在）
     * 
     * @param id
     *            当前实体类的某个id，常采用view的id，必须和配置表中的view的id相对应上
     * @param value
     *            数据值
     */
    public void setData(int id, Object value) {
        // With an id-based source the value goes only there; otherwise it is stored in the map
        // under the attribute's key, and ids without a key are ignored.
        if (mCDataSrc != null)
            mCDataSrc.put(id, value);
        else {
            ViewAttribute vattr = mAttrs.get(id);
            if (vattr != null && Utils.validateString(vattr.key)) {
                mDataSrc.put(vattr.key, value);
            }
        }
    }

    /**
     * 移除某个id对应的数据源的值，也可以移除数据源{@link HashMap}中（若存在）
     * 
     * @param id
     *            当前实体类的某个id，常采用view的id，必须和配置表中的view的id相对应上
     */
    public void removeData(int id, Object value) {
        // Mirrors setData(int, Object): it removes from the id-based source if one exists,
        // otherwise from the map under attr.key.
        if (mCDataSrc != null)
            mCDataSrc.remove(id);
        else {
            ViewAttribute vattr = mAttrs.get(id);
            if (vattr != null && Utils.validateString(vattr.key)) {
                mDataSrc.remove(vattr.key);
            }
        }
    }

    /**
     * 使某个请求字段忽略其是否需要验证
     * 
     * @param requestKey
     *            该请求参数的关键字
     */
    public void ignoreRequired(String requestKey) {
        // The list stays free of duplicates, so a single restoreRequired undoes it.
        if (!mIgnoreRequired.contains(requestKey))
            mIgnoreRequired.add(requestKey);
    }

    /**
     * 还原在忽略队列中移除该关键字的请求参数的是否需要验证
     * 
     * @param requestKey
     *            请求关键字
     * @return
     */
    public boolean restoreRequired(String requestKey) {
        // Returns whether the key was in the ignore list.
        return mIgnoreRequired.remove(requestKey);
    }

    /**
     * Resolves the view id through the table; ids without a request key are ignored.
     */
    public void ignoreRequired(int fieldId) {
        ViewAttribute vattr = mAttrs.get(fieldId);
        if (vattr != null && Utils.validateString(vattr.requestKey))
            ignoreRequired(vattr.requestKey);
    }

    /**
     * Returns false when the id has no attribute or no request key.
     */
    public boolean restoreRequired(int fieldId) {
        ViewAttribute vattr = mAttrs.get(fieldId);
        if (vattr != null && Utils.validateString(vattr.requestKey))
            return restoreRequired(vattr.requestKey);
        return false;
    }

    /**
     * Stored for controls, which read it back through the getter below.
     */
    public void setOnOptionClickListener(OnOptionClickListener l) {
        mOnOptionClick = l;
    }

    public OnOptionClickListener getOnOptionClickListener() {
        return mOnOptionClick;
    }

    /**
     * Set before applyConfig for it to see every found view.
     */
    public void setOnViewFoundListener(OnViewFoundListener l) {
        mOnViewFound = l;
    }

    /**
     * Stored for controls, which read it back through getOnCheckStatusChangedListener.
     */
    public void setOnCheckBoxStateListener(OnCheckStatusChanged listener) {
        mOnCheckedChangedListener = listener;
    }

    public OnCheckStatusChanged getOnCheckStatusChangedListener() {
        return mOnCheckedChangedListener;
    }

    /**
     * Calls the subclass hook directly, bypassing the cached mCDataSrc, so it can return a new
     * object each time.
     */
    public SparseArray<Object> getRealConvenientDataSource() {
        return getConvenientDataSource();
    }

    /**
     * Returning null makes getData use only the key-based map.
     */
    protected SparseArray<Object> getConvenientDataSource() {
        // 由子类实现
        return null;
    }

    /**
     * 获取数据源，并以{@link HashMap}的形式返回，并且要求在子类中重写该方法，子类中实体类的属性名与配置表中的view
     * 的key必须一致；
     * <p>
     * <b><i>特别注意：</i></b> ：在子类使用数据源录入的时候需要注意，如果子类进行了约定俗成的序列化或者序列化，所有在配置
     * 文件中，不仅需要添加view的key的配置项，而且在数据源中，前面要添加上{@code oc}前缀。
     * </p>
     * 
     * @return 数据源
     */
    protected HashMap<String, Object> getDataSource() {
        // 由子类实现
        return null;
    }
}
