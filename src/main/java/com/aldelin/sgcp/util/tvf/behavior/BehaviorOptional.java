/*
 * Binds a view to a fixed set of options: it shows the label of the current value, records that
 * value as a request parameter, and opens a selection dialog when the view is clicked.
 * dispatchBehavior reads the current value from the controller, turns it into display text through
 * getOptionalContent, writes the text into the view and installs the click listener. Clicks go
 * through showOptionalDialog to buildOptionalDialog. The option set is either a list of
 * NameValuePair or PropertyDictSimple items, or a String naming a dictionary. That dictionary is
 * read locally or, when absent, fetched over HTTP and stored first. dispatchBehavior must run
 * first, since it sets mFactory and mContext.
 */
package com.aldelin.sgcp.util.tvf.behavior;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.bean.PropertyDictSimple;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.annotation.Type;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.tvf.IViewBehavioralControl;
import com.aldelin.sgcp.util.tvf.ViewBehavioralController;
import com.aldelin.sgcp.util.tvf.core.ControllerCore;
import com.aldelin.sgcp.util.tvf.core.ControllerCore.ViewAttribute;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.dialog.BaseDialog.Builder.OnDialogItemClickListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于固定选项的视图行为组件 组件的作用主要用于显示数据，而不用于编辑
 */
@Type(type = "optional")
public class BehaviorOptional implements IViewBehavioralControl {
  /**
   * Controller passed to dispatchBehavior; it supplies both the option set and the current value
   * and collects request parameters.
   */
  ViewBehavioralController mFactory;
  /**
   * Context of the bound view, used for toasts, string resources, HTTP requests and the dictionary
   * database.
   */
  Context mContext;
  /**
   * Marker name: a NameValuePair with this name uses its value as both label and request value,
   * e.g. ("-100", "Other") shows and submits "Other".
   */
  final String TAG_JUST_DESCRIPTION = "-100";
  /**
   * Set by buildOptionalDialog from the first item's type and read by the item click handler only
   * when an item is clicked; it keeps its previous value when the item list is empty.
   */
  boolean isProperty = false;

  @SuppressWarnings("unchecked")
  @Override
  public void dispatchBehavior(final ViewAttribute config, final View view, Object obj,
      ViewBehavioralController factory) {
    // Stored before anything else because every helper and listener below reads these fields.
    mFactory = factory;
    mContext = view.getContext();
    // If there is no data, disable the view.
    if (mFactory.getData(config, false) == null) {
      view.setEnabled(false);
    }

    String text = null;
    // getData(config, true) returns the current value rather than the option set; a null value
    // leaves text null, so the view is filled with no text.
    Object object = mFactory.getData(config, true);

    if (object != null) {
      // For a dictionary entry without a display name this can return "" while the dictionary is
      // still loading; the HTTP callback in getPropertyNameIfExist then writes the label itself.
      text = getOptionalContent(object, config, view, obj);
    }

    /*
     * 调用自定义方法
     */
    ControllerCore.invokeCustomMethod(config, view, obj);
    /*
     * 填充数据
     */
    if (view instanceof InputView) {
      ((InputView) view).setText(text);
    } else if (view instanceof TextView) {
      ((TextView) view).setText(text);
    } else {
      // Any other view is filled through a public setText(CharSequence) found by reflection; if
      // there is none, the error is only logged and the view keeps its text.
      Method method;
      try {
        method = view.getClass().getMethod("setText", new Class<?>[] {
          CharSequence.class
        });
        method.invoke(view, text);
      } catch (Exception e) {
        Debug.Log(e);
      }
    }
    /*
     * 添加监听
     */
    setOnOptionalClickListener(view, config);

  }

  /**
   * 得到数据Object里面的内容
   */
  private String getOptionalContent(Object object, ViewAttribute config, View view, Object obj) {
    // name is what gets sent as the request value, text is what the view shows.
    String name;
    String text;
    if (object instanceof PropertyDictSimple) {// 属性字典类型的
      PropertyDictSimple propertyDictObject = (PropertyDictSimple) object;
      text = propertyDictObject.getDisplayName();
      name = propertyDictObject.getId() + "";
      // Without a display name the ID is resolved against the option set instead, e.g. an entry
      // with ID 7 shows the DisplayName of the dictionary entry whose ID matches 7, or "".
      if (!Utils.validateString(text)) {
        text = getPropertyNameIfExist(config, propertyDictObject.getId(), view, obj);
      }
    } else {
      if (object instanceof NameValuePair) {
        NameValuePair nameValue = (NameValuePair) object;
        // Example: ("5", "Red") gives name "5"; ("-100", "Red") gives name "Red".
        name = nameValue.getName().equals(TAG_JUST_DESCRIPTION)
            ? nameValue.getValue()
            : nameValue.getName();
        // An empty value falls back to the option list, e.g. ("3", "") shows the value of the
        // option named "3", or "" when no option has that name.
        text =
            Utils.validateString(nameValue.getValue())
                ? nameValue.getValue()
                : getNameWithID(config, nameValue.getName());
      } else if (object instanceof String) {
        name = object.toString();
        text = name;
      } else {
        // Unsupported value types show nothing and add no request parameter.
        name = null;
        text = "";
      }
    }
    // The parameter is only recorded when a request key is configured, so the shown value is
    // already part of the request before the user picks anything.
    if (Utils.validateString(config.requestKey) && name != null) {
      mFactory.addRequestParameter(config.requestKey, name);
    }
    return text;
  }

  /**
   * 判断是否与之对应的属性字典，若是则返回对应ID的属性字典的DisplayName
   */
  @SuppressWarnings("unchecked")
  private String getPropertyNameIfExist(final ViewAttribute config, final String id,
      final View view, final Object obj) {
    Debug.Log("looking for the property name");
    // Searches the option set, not the current value: a String names a dictionary, and a List is
    // searched directly.
    final Object object = mFactory.getData(config, false);
    String text = "";
    if (object instanceof String) {
      final String dictName = object.toString();
      final List<PropertyDict> dicts = Utils.getDicts(dictName);
      // Nothing cached for this dictionary: the request is sent and "" is returned at once; the
      // label arrives later through the callback.
      if (dicts.size() <= 0) {
        final List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
        paramList.add(new BasicNameValuePair("domainNames", dictName));
        HttpSender httpSender =
            new HttpSender(mContext, HttpFactory.getInstance().getHttpClient(), mContext
                .getString(R.string.action_dicts), paramList, null, false, true,
                new HttpCallback() {

                  @Override
                  public void onReceive(String json, int... arg1) {
                    try {
                      List<PropertyDict> dicts = new ArrayList<PropertyDict>();
                      /**
                       * A TypeToken is needed to preserve type information. This realization
                       * approach is called the Super Type Token. So here we add the {}
                       */
                      List<PropertyDict> tempDicts =
                          new Gson().fromJson(json, new TypeToken<List<PropertyDict>>() {
                          }.getType());

                      // If Gson yields null for the response body, addAll throws and the catch
                      // shows the conversion-error toast.
                      dicts.addAll(tempDicts);
                      if (dicts.size() > 0) {
                        DatabaseOperate dbInstance = new DatabaseOperate(mContext);
                        dbInstance.addDictionary(dicts, dictName);
                        if (dicts.size() > 0) {
                          for (PropertyDictSimple p : dicts) {
                            // On a match the callback repeats dispatchBehavior's fill steps
                            // (custom method, text, listener), because dispatchBehavior has
                            // already finished with an empty label.
                            if (TextUtils.equals(p.getId(), id)) {
                              String text1 = p.getDisplayName();
                              /*
                               * 调用自定义方法
                               */
                              ControllerCore.invokeCustomMethod(config, view, obj);
                              if (view instanceof InputView) {
                                ((InputView) view).setText(text1);
                              } else if (view instanceof TextView) {
                                ((TextView) view).setText(text1);
                              } else {
                                Method method;
                                try {
                                  method =
                                      view.getClass().getMethod("setText", new Class<?>[] {
                                        CharSequence.class
                                      });
                                  method.invoke(view, text1);
                                } catch (Exception e) {
                                  Debug.Log(e);
                                }
                              }
                              /*
                               * 添加监听
                               */
                              setOnOptionalClickListener(view, config);
                            }
                          }
                        }
                      }
                    } catch (Exception e) {
                      // Any failure while parsing, storing or filling ends here with a toast.
                      Toast.makeText(mContext, mContext.getString(R.string.dict_convert_error),
                          Toast.LENGTH_SHORT).show();
                    }
                  }

                  @Override
                  public void onFail(String json, int... arg1) {

                  }
                }, new int[] {
                  0
                });
        HttpFactory.getDialogInstance(mContext).execRequestShowProgress(httpSender);
        return text;
      }
      // Local hit: linear search by ID; text stays "" when no entry matches.
      if (dicts.size() > 0 && dicts.get(0) instanceof PropertyDictSimple) {
        for (PropertyDictSimple pd : dicts) {
          if (TextUtils.equals(pd.getId(), id)) {
            text = pd.getDisplayName();
            break;
          }
        }
      }
    }
    // The option set was given as a list; only its first element's type is checked before every
    // element is cast in the loop.
    if (object != null && object instanceof List<?>) {
      List<?> list = (List<?>) object;
      if (list.size() > 0 && list.get(0) instanceof PropertyDictSimple) {
        for (PropertyDictSimple p : (List<PropertyDictSimple>) list) {
          if (TextUtils.equals(p.getId(), id)) {
            text = p.getDisplayName();
            break;
          }
        }
      }

    }
    return text;
  }

  @SuppressWarnings("unchecked")
  private String getNameWithID(ViewAttribute config, String id) {
    if (id == null) {
      return "";
    }
    Object object = mFactory.getData(config, false);

    // Only lists whose first element is a NameValuePair are searched; the first pair whose name
    // equals id supplies the label, and any other option set yields "".
    if (object != null && object instanceof List<?>) {
      List<?> list = (List<?>) object;
      if (list.size() > 0 && list.get(0) instanceof NameValuePair) {
        for (NameValuePair p : (List<NameValuePair>) list) {
          if (id.equals(p.getName())) {
            return p.getValue();
          }
        }
      }
    }
    return "";
  }

  private void setOnOptionalClickListener(final View view, final ViewAttribute config) {
    // The listener passes on the clicked view, which is the view it was set on.
    view.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        showOptionalDialog(config, arg0);
      }
    });
  }

  @SuppressWarnings("unchecked")
  private void showOptionalDialog(final ViewAttribute config, final View view) {
    // The option set is read again at click time, so data changed in the controller since
    // dispatchBehavior is used.
    Object object = mFactory.getData(config, false);
    final List<Object> items = new ArrayList<Object>();
    if (object == null) {
      Toast.makeText(mContext, "Can not find data set for the optional dialog", Toast.LENGTH_SHORT)
          .show();
      return;
    }
    String title = "";
    if (object instanceof String) {
      /*
       * 若为字典，先从本地查找是否数据存在，若不存在，则从网络获取，并写入本地数据库
       */
      final String dictName = object.toString();
      // Looks in local storage first; only an empty result triggers the network request.
      items.addAll(Utils.getDicts(dictName));
      if (items.size() <= 0) {
        List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
        paramList.add(new BasicNameValuePair("domainNames", dictName));
        HttpSender httpSender =
            new HttpSender(mContext, HttpFactory.getInstance().getHttpClient(), mContext
                .getString(R.string.action_dicts), paramList, null, false, true,
                new HttpCallback() {

                  @Override
                  public void onReceive(String json, int... arg1) {
                    try {
                      List<Object> list = new ArrayList<Object>();
                      List<PropertyDict> dicts = new ArrayList<PropertyDict>();
                      /**
                       * A TypeToken is needed to preserve type information. This realization
                       * approach is called the Super Type Token. So here we add the {}
                       */
                      List<PropertyDict> tempDicts =
                          new Gson().fromJson(json, new TypeToken<List<PropertyDict>>() {
                          }.getType());

                      dicts.addAll(tempDicts);
                      list.addAll(dicts);
                      // An empty response opens no dialog and shows no message.
                      if (list.size() > 0) {
                        DatabaseOperate dbInstance = new DatabaseOperate(mContext);
                        dbInstance.addDictionary(dicts, dictName);
                        /*
                         * 建立并展示
                         */
                        String title = mContext.getString(R.string.please_selecter);
                        // Built inside the callback, because showOptionalDialog has already
                        // returned by the time the response arrives.
                        buildOptionalDialog(list, config, view, title);
                      }
                    } catch (Exception e) {
                      Toast.makeText(mContext, mContext.getString(R.string.dict_convert_error),
                          Toast.LENGTH_SHORT).show();
                    }
                  }

                  @Override
                  public void onFail(String json, int... arg1) {

                  }
                }, new int[] {
                  0
                });
        HttpFactory.getDialogInstance(mContext).execRequestShowProgress(httpSender);
        return;
      }
    } else {
      try {
        // An option set that is not a List fails this cast and shows the conversion-error toast
        // instead of a dialog.
        items.addAll((List<Object>) object);
      } catch (Exception e) {
        Toast.makeText(mContext, mContext.getString(R.string.dict_convert_error), Toast.LENGTH_SHORT)
            .show();
        return;
      }
    }
    /*
     * 建立并展示
     */
    title = mContext.getString(R.string.please_selecter);
    buildOptionalDialog(items, config, view, title);
  }

  private void buildOptionalDialog(final List<Object> items, final ViewAttribute config,
      final View view, String title) {
    final String requestKey = config.requestKey;
    final String key = config.key;
    // The first item's type decides how every item is read; a later item of another type makes the
    // casts in formatList, formatProperties or the click handler throw ClassCastException.
    if (items.size() > 0) {
      if (items.get(0) instanceof PropertyDictSimple) {
        isProperty = true;
      } else if (items.get(0) instanceof NameValuePair) {
        isProperty = false;
      } else {
        // Any other item type, String included, throws instead of showing a dialog.
        throw new IllegalArgumentException(
            "The optional dialog only support NameValuePair and PropertyDictSimple object");
      }
    }
    // For a NameValuePair list, ("1", "Small") and ("2", "Large") give the labels ["Small",
    // "Large"].
    String[] array = isProperty ? formatProperties(items) : formatList(items);
    // An empty option list opens no dialog.
    if (array.length == 0) {
      return;
    }
    // config.addClearSelection is passed to the dialog; a click on its clear item arrives with
    // isClearItemClick true.
    new BaseDialog.Builder(mContext).setTitle(title).addCloseIcon()
        .setItems(array, config.addClearSelection, new OnDialogItemClickListener() {
          @Override
          public boolean onDialogItemClick(AdapterView<?> parent, View itemView, int position,
              boolean isClearItemClick) {
            // A clear click leaves name null and both value and result empty, so the view is
            // emptied and "" is recorded under the request key.
            String name = null;
            String value = "";
            String result = "";
            if (!isClearItemClick) {
              // position indexes items directly, because the labels were built from items in the
              // same order.
              Object object = items.get(position);
              name = isProperty ? ((PropertyDictSimple) object).getId() + "" : ((NameValuePair) object)
                  .getName();

              value =
                  isProperty ? ((PropertyDictSimple) object).getDisplayName()
                      : ((NameValuePair) object).getValue();
              // Same marker rule as getOptionalContent: a "-100" pair submits its label, e.g.
              // ("-100", "Other") gives result "Other".
              result = name.equals(TAG_JUST_DESCRIPTION) ? value : name;
            }
            // Unlike dispatchBehavior, InputView gets no special case here. Other views need a
            // public setText(CharSequence), or setText(String) declared on their own class.
            if (view instanceof TextView) {
              ((TextView) view).setText(value);
            } else {
              try {
                Method method;
                try {
                  method = view.getClass().getMethod("setText", new Class<?>[] {
                    CharSequence.class
                  });
                } catch (NoSuchMethodException e) {
                  method =
                      view.getClass().getDeclaredMethod("setText", new Class<?>[] {
                        String.class
                      });
                }
                method.setAccessible(true);
                method.invoke(view, value);
              } catch (Exception e) {
                throw new RuntimeException("The custom view must implement the setText(String text) method");
              }
            }
            // result is recorded on every click, clear clicks included.
            mFactory.addRequestParameter(requestKey, result);
            if (mFactory.getOnOptionClickListener() != null) {
              // The listener gets the raw name and label: the ID for dictionary items or the pair
              // name otherwise, null after a clear click.
              mFactory.getOnOptionClickListener().onOptionClick(key, position, name, value);
            }
            return false;
          }

        }).show();
  }

  // 列表项固定为NameValuePair
  private String[] formatList(List<Object> list) {
    // Labels are the pair values in list order; a pair with a null value gives a null label.
    String[] contenties = new String[list.size()];
    for (int i = 0; i < contenties.length; i++) {
      contenties[i] = ((NameValuePair) list.get(i)).getValue();
    }
    return contenties;
  }

  /**
   * Labels are the DisplayName of each entry, in list order, so a dialog position maps straight
   * back to the item list.
   */
  public String[] formatProperties(List<Object> list) {
    String[] contenties = new String[list.size()];
    for (int i = 0; i < contenties.length; i++) {
      contenties[i] = ((PropertyDictSimple) list.get(i)).getDisplayName();
    }
    return contenties;
  }

  /**
   * Registered on the controller and called after each dialog selection with the config key of the
   * clicked view.
   */
  public interface OnOptionClickListener {
    /**
     * @param name 根据来源类型对应变成 1)普通类型-界面显示的KEY值。2)临时属性类型-属性ID
     * @param value 选项对应的值
     */
    void onOptionClick(String key, int position, String name, String value);
  }
}
