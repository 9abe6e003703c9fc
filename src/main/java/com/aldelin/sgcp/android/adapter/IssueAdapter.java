/*
 * Backs an Android ListView of issues with paged loading and per-row actions. getNextPage fetches
 * one page of issues from the endpoint in action, adding the current org, the page number, a sort
 * on occurDate descending and any extra params from setAction. getView binds each Issue into a
 * recycled row in a fixed order: reset the row, hide or disable controls according to the active
 * action, then fill in texts and the urgent and supervision markers. Each tappable control gets a
 * myClickListener tied to its row index, which opens popups or dialogs, posts forms through
 * HttpFactory and, on success, asks the host's OnIssueClickListener to refresh.
 */
package com.aldelin.sgcp.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.issue.Issue;
import com.aldelin.sgcp.bean.issue.IssueEvaluate;
import com.aldelin.sgcp.bean.issue.IssueLogNew;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.DatePickerWidget;
import com.aldelin.sgcp.widget.DotView;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The list (mDataSource) and the ListView (mListView) are inherited from LoadingBaseAdapter; this
 * class binds them and fetches pages for it.
 */
public class IssueAdapter extends LoadingBaseAdapter<Issue> {

	/**
	 * Holder of the row that getView bound most recently. displayByAction reads this field rather
	 * than taking a parameter, so getView must assign it before calling that method.
	 */
	private ViewHolder viewHolder = null;
	private Context mContext;
	/**
	 * Host callbacks registered through setOnfinish. The row actions call them to open edit or
	 * handle screens and to reload the list after a successful server change.
	 */
	private OnIssueClickListener onClick;
	/**
	 * Endpoint used by getNextPage. displayByAction also compares it with string resources to
	 * decide which row controls appear.
	 */
	private String action = "/issue/issueNewMobileManage/findNeedDoIssueList.json";
	/**
	 * Extra request params. getNextPage merges them after its defaults, so a key here such as
	 * "page" or "sord" replaces the default value.
	 */
	private HashMap<String, String> mParams;
	/**
	 * Audit choice for the verify dialog. The radio buttons set it and the OK handler reads it.
	 * Because it is a field and is not reset when a dialog opens, a new dialog starts with the
	 * previous choice.
	 */
	private String audits = "0";

	public String getAction() {
		return action;
	}

	/**
	 * Replaces the endpoint and its params together. A null params map makes getNextPage send only
	 * its defaults. This method only stores the values and does not reload anything.
	 */
	public void setAction(String action, HashMap<String, String> params) {
		this.action = action;
		mParams = params;
	}

	/**
	 * The list's context is kept for inflating rows, popups and dialogs and for resolving string
	 * resources.
	 */
	public IssueAdapter(ListView listView) {
		super(listView);
		mContext = listView.getContext();
	}

	@Override
	public int getCount() {
		// Side effect on each count query: the ListView is disabled while the list is empty and
		// re-enabled once it has items.
		if (mDataSource.size() <= 0)
			mListView.setEnabled(false);
		else
			mListView.setEnabled(true);
		return mDataSource != null ? mDataSource.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so an id changes whenever an earlier item is removed.
		return position;
	}

	/**
	 * Puts a recycled row back to its default look: texts cleared, optional buttons (evaluate,
	 * delete, verify) hidden, the standard ones shown, and the layout and divider visible.
	 * displayByAction only hides or disables things for some actions. Without this reset, a row
	 * first used under one action would keep those hidden controls when reused for another.
	 */
	private void resetViewHolder(ViewHolder holder, View convertView) {
		holder.title.setText(null);
		holder.content.setText(null);
		holder.time.setText(null);
		holder.handlerCase.setText(null);
		// Called with null here. getView calls it again with the issue's logs only when there is
		// at least one log.
		holder.handleMessage.initView(null);
		holder.supervision.setEnabled(true);
		holder.evaluate.setVisibility(View.GONE);
		holder.delete.setVisibility(View.GONE);
		holder.verify.setVisibility(View.GONE);
		holder.edit.setVisibility(View.VISIBLE);
		holder.urgent.setVisibility(View.VISIBLE);
		holder.comment.setVisibility(View.VISIBLE);
		holder.handle.setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.issue_layout).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.issue_hidden_line).setVisibility(View.VISIBLE);
	}

	/**
	 * Inflates or reuses a row, then applies the action-based visibility, then binds one Issue's
	 * fields and attaches fresh click listeners for its position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated without a parent, so layout params come from the ListView when
			// the row is attached.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_issue_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.issue_title);
			viewHolder.content = (TextView) convertView.findViewById(R.id.issue_content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.issue_time);
			viewHolder.handlerCase = (TextView) convertView.findViewById(R.id.issue_handler_case);
			viewHolder.verify = (TextView) convertView.findViewById(R.id.issue_verify);
			viewHolder.supervision = (ImageView) convertView.findViewById(R.id.issue_supervision);
			viewHolder.delete = (TextView) convertView.findViewById(R.id.issue_delete);
			viewHolder.edit = (TextView) convertView.findViewById(R.id.issue_edit);
			viewHolder.comment = (TextView) convertView.findViewById(R.id.issue_comments);
			viewHolder.urgent = (TextView) convertView.findViewById(R.id.issue_urgent);
			viewHolder.handleMessage = (DotView) convertView.findViewById(R.id.issue_handling_procedure);
			viewHolder.evaluate = (TextView) convertView.findViewById(R.id.issue_evaluate);
			viewHolder.handle = (TextView) convertView.findViewById(R.id.issue_handler);
			// The holder is stored as the tag so that recycled rows skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Only reused rows need a reset, because a newly inflated row already has the layout's
			// defaults.
			resetViewHolder(viewHolder, convertView);
		}
		// Must run after the holder is assigned and reset, and before the per-item binding below,
		// which can only change texts and icons.
		displayByAction(convertView);

		if (mDataSource.get(position).getIssueDealLogs() != null && mDataSource.get(position).getIssueDealLogs().size() > 0) {
			viewHolder.handleMessage.initView(mDataSource.get(position).getIssueDealLogs());
		}
		// An urgent value of 1 shows the urgent badge and turns the button into the cancel-urgent
		// action with smaller text. Any other value shows the plain urgent label at size 15 with
		// left padding.
		if (mDataSource.get(position).getUrgent() == 1) {
			convertView.findViewById(R.id.img_urgent).setVisibility(View.VISIBLE);
			viewHolder.urgent.setText("取消加急");
			viewHolder.urgent.setTextSize(11);
		} else {
			convertView.findViewById(R.id.img_urgent).setVisibility(View.GONE);
			viewHolder.urgent.setText("加急");
			viewHolder.urgent.setPadding(8, 0, 0, 0);
			viewHolder.urgent.setTextSize(15);
		}
		// A new listener is created on every bind and captures this position. A tap therefore acts
		// on whatever item sits at that index in mDataSource when it is tapped.
		viewHolder.supervision.setOnClickListener(new myClickListener(position));
		viewHolder.verify.setOnClickListener(new myClickListener(position));
		// Supervision icon: a null state hides the icon. State 1 shows blue, 100 shows yellow, 200
		// shows red, and any other value shows the unuploaded icon. For example, state 100 shows
		// issue_yellow.
		if (mDataSource.get(position) != null && mDataSource.get(position).getSupervisionState() != null) {
			viewHolder.supervision.setVisibility(View.VISIBLE);
			if (mDataSource.get(position).getSupervisionState() == 1) {
				viewHolder.supervision.setImageResource(R.drawable.issue_blue);
			} else if (mDataSource.get(position).getSupervisionState() == 100) {
				viewHolder.supervision.setImageResource(R.drawable.issue_yellow);
			} else if (mDataSource.get(position).getSupervisionState() == 200) {
				viewHolder.supervision.setImageResource(R.drawable.issue_red);
			} else {
				viewHolder.supervision.setImageResource(R.drawable.issue_unupload);
			}
		} else {
			viewHolder.supervision.setVisibility(View.GONE);
		}
		// Verify is hidden on every row, whichever action is active.
		viewHolder.verify.setVisibility(View.GONE);
		viewHolder.title.setText(mDataSource.get(position).getSubject());
		viewHolder.content.setText(mDataSource.get(position).getIssueContent());
		viewHolder.time.setText(mDataSource.get(position).getOccurDate());
		if (mDataSource.get(position).getIssueDealLogs() != null && mDataSource.get(position).getIssueDealLogs().size() > 0) {
			// Shows "新增" when the first deal log has no deal type; otherwise it shows that log's
			// description. Rows with no logs keep the text cleared by the reset, or the layout
			// default for a new row.
			viewHolder.handlerCase.setText(mDataSource.get(position).getIssueDealLogs().get(0).getDealType() == null ? "新增" : mDataSource.get(position).getIssueDealLogs().get(0).getDealDescription());
		}
		viewHolder.delete.setOnClickListener(new myClickListener(position));
		viewHolder.edit.setOnClickListener(new myClickListener(position));
		viewHolder.comment.setOnClickListener(new myClickListener(position));
		viewHolder.urgent.setOnClickListener(new myClickListener(position));
		viewHolder.evaluate.setOnClickListener(new myClickListener(position));
		viewHolder.handle.setOnClickListener(new myClickListener(position));
		return convertView;
	}

	/**
	 * Serves every control in a row and dispatches on the tapped view's id. The field i is the row
	 * index that all the nested request and dialog methods use to read mDataSource.
	 */
	private class myClickListener implements OnClickListener {

		private int i;

		public myClickListener(int position) {
			i = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.issue_supervision:
				// The popup is a third of Utils.getScreenInfo()[0] wide. A background drawable is
				// set because a PopupWindow with no background does not react to outside touches,
				// so setOutsideTouchable would have no effect.
				View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_issue_item_popuwindow, null);
				final PopupWindow popuWindow = new PopupWindow(view, Utils.getScreenInfo()[0] / 3, LayoutParams.WRAP_CONTENT);
				popuWindow.setBackgroundDrawable(new BitmapDrawable());
				popuWindow.setOutsideTouchable(true);
				final TextView red = (TextView) view.findViewById(R.id.issue_red);
				final TextView blue = (TextView) view.findViewById(R.id.issue_blue);
				final TextView yellow = (TextView) view.findViewById(R.id.issue_yellow);
				// 根据是否已经督办显示文字
				if (mDataSource.get(i).getSupervisionState() == 200) {
					red.setText("取消督办");
					blue.setVisibility(View.GONE);
					yellow.setVisibility(View.GONE);
				} else if (mDataSource.get(i).getSupervisionState() == 100) {
					yellow.setText("取消督办");
					blue.setVisibility(View.GONE);
				} else if (mDataSource.get(i).getSupervisionState() == 1) {
					blue.setText("取消督办");
				}
				// The branch depends on the label text set above. The cancel label asks for
				// confirmation and then sends "88" with cancel=true. Otherwise it requests code
				// "86", which showSupervisionDialog shows as the red-card type.
				red.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popuWindow.dismiss();
						if (red.getText().toString().equals("取消督办")) {
							new AlertDialog.Builder(mContext).setMessage("确定取消督办吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									getSupervisionInfo(true, "88");
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create().show();
						} else {
							getSupervisionInfo(false, "86");
						}
					}
				});
				// Same pattern as red, but a new request uses code "81", which
				// showSupervisionDialog shows as the ordinary supervision type.
				blue.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popuWindow.dismiss();
						if (blue.getText().toString().equals("取消督办")) {
							new AlertDialog.Builder(mContext).setMessage("确定取消督办吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									getSupervisionInfo(true, "88");
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create().show();
						} else {
							getSupervisionInfo(false, "81");
						}
					}
				});
				// Same pattern again, with code "83", shown as the yellow-card type.
				yellow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popuWindow.dismiss();
						if (yellow.getText().toString().equals("取消督办")) {
							new AlertDialog.Builder(mContext).setMessage("确定取消督办吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									getSupervisionInfo(true, "88");
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create().show();
						} else {
							getSupervisionInfo(false, "83");
						}
					}
				});
				// The popup was created just above, so it is not yet showing and this always
				// reaches showAsDropDown under the tapped icon.
				if (popuWindow.isShowing()) {
					popuWindow.dismiss();
				} else {
					popuWindow.showAsDropDown(v);
				}
				break;

			// Loads the issue's current evaluation first so the dialog can be prefilled. If
			// parsing fails, the stack trace is printed and no dialog opens.
			case R.id.issue_evaluate:
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("issueEvaluate.issue.id", "" + mDataSource.get(i).getIssueId());
				HttpFactory.getDialogInstance(mContext).execRequestShowProgress(new HttpSender(mContext, HttpFactory.getInstance().getHttpClient(), mContext.getString(R.string.action_issue_evaluate), HttpUtils.constructParameter(params), null, false, true, new HttpCallback() {
					@Override
					public void onFail(String status, int... what) {
						Utils.showTip(status, false);
					}

					@Override
					public void onReceive(String data, int... what) {
						try {
							// Date fields in the reply are parsed with the yyyy-MM-dd pattern, the
							// same one the dialog uses to display them.
							Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
							IssueEvaluate ie = gson.fromJson(data, IssueEvaluate.class);
							showEvaluateDialog(ie);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new int[]{0}));
				break;

			case R.id.issue_verify:
				// The audit request is keyed by the issue's step id, not its issue id.
				showVerifyDialog(mDataSource.get(i).getIssueStepId());
				break;

			case R.id.issue_edit:
				// Edit and handle are left to the host. Nothing happens when no listener is
				// registered.
				if (onClick != null)
					onClick.onEditClickListener(mDataSource.get(i).getIssueId());
				break;

			case R.id.issue_handler:
				if (onClick != null)
					onClick.onHandleClickListener(mDataSource.get(i).getIssueId());
				break;

			case R.id.issue_delete:
				deleIssue();
				break;

			case R.id.issue_urgent:
				// Removing an urgent mark needs confirmation and goes through doUrg with
				// cancel=true. Marking an issue urgent skips confirmation and opens the urgent
				// form through doUrg.
				if (mDataSource.get(i).getUrgent() == 1) {
					new AlertDialog.Builder(mContext).setMessage("确定取消加急吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doUrg(true, R.id.issue_urgent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
				} else {
					doUrg(false, R.id.issue_urgent);
				}
				break;

			case R.id.issue_comments:
				// Comments reuse the urgent flow: the comments id makes doUrg send code "51" and
				// makes showUrgentDialog use the 批示 labels.
				doUrg(false, R.id.issue_comments);
				break;
			default:
				break;
			}
		}

		/**
		 * Builds the audit dialog. OK posts the step id and the current audits value. Any reply on
		 * success refreshes the host and closes the dialog, whatever its content.
		 */
		public void showVerifyDialog(final String stepId) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_verify, null);
			final RadioButton getPast = (RadioButton) view.findViewById(R.id.issue_getPast);
			final RadioButton noGetPast = (RadioButton) view.findViewById(R.id.issue_noGetPast);
			Button ok = (Button) view.findViewById(R.id.ok);
			Button cancel = (Button) view.findViewById(R.id.cancel);
			final BaseDialog.Builder builder = new BaseDialog.Builder(mContext);
			builder.addCloseIcon().setDialogContentView(view).setTitle("审核");
			getPast.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					audits = "0";
				}
			});
			noGetPast.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					audits = "1";
				}
			});
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("stepId", stepId);
					param.put("audit", audits);// 审核状态：：1=不通过、0=通过
					HttpSender httpSender = new HttpSender(mContext, HttpFactory.getInstance().getHttpClient(), mContext.getString(R.string.action_issue_audit), HttpUtils.constructParameter(param), null, false, true, new HttpCallback() {
						@Override
						public void onReceive(String data, int... what) {
							// Unlike the other success handlers, this one calls onClick without
							// checking it for null.
							onClick.onRefresh();
							BaseDialog.Builder.removeDialog(true);
						}

						@Override
						public void onFail(String status, int... what) {
							Utils.showTip(status, false);
						}
					}, new int[]{0});
					HttpFactory.getDialogInstance(mContext).execRequestShowProgress(httpSender);
				}
			});
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					BaseDialog.Builder.removeDialog(true);
				}
			});
			builder.show();
		}

		/**
		 * On confirm, the row is removed from the local list and redrawn before the delete request
		 * is sent. A failure only shows the status tip, and the removed row stays gone.
		 */
		private void deleIssue() {
			new AlertDialog.Builder(mContext).setMessage("确定删除吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					HashMap<String, String> params = new HashMap<String, String>();
					// The id is read before remove(i), because the removal shifts later items down
					// and index i would then point at a different issue.
					params.put("keyId", "" + mDataSource.get(i).getIssueId());
					mDataSource.remove(i);
					notifyDataSetChanged();
					HttpFactory.getDialogInstance(mContext).execRequest(new HttpSender(mContext, HttpFactory.getInstance().getHttpClient(), mContext.getString(R.string.action_issue_delete), HttpUtils.constructParameter(params), null, false, true, new HttpCallback() {
						@Override
						public void onFail(String status, int... what) {
							Utils.showTip(status, false);
						}

						@Override
						public void onReceive(String data, int... what) {
						}
					}, new int[]{0}));
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
		}

		/**
		 * Prefills the form from ie: the date comes from evaluateTime or else today, and the
		 * rating and content are set only when ie has them. OK validates the form and posts it. A
		 * reply of exactly "true" closes the dialog.
		 */
		private void showEvaluateDialog(IssueEvaluate ie) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_evaluate, null);
			final InputView time = (InputView) view.findViewById(R.id.evaluate_time);
			final RatingBar rb = (RatingBar) view.findViewById(R.id.rb_grade);
			final EditText content = (EditText) view.findViewById(R.id.evaluate_content);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Writes the picked date into the view that opened the picker and clears it when the
			// picker is cancelled, so a cancel empties the date and OK then rejects the form.
			DatePickerWidget mDatePickerWidget = new DatePickerWidget(mContext) {
				@Override
				public void onDatePicked(String date, View pickerCaller) {
					super.onDatePicked(date, pickerCaller);
					((EditText) pickerCaller).setText(date);
				}

				@Override
				public void onCanceled(View pickerCaller) {
					super.onCanceled(pickerCaller);
					((EditText) pickerCaller).setText("");
				};
			};
			time.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDatePickerWidget.setPickerCaller(v).showDatePicker();
				}
			});
			if (ie.getEvaluateTime() != null)
				time.getEditText().setText(sdf.format(ie.getEvaluateTime()));
			else
				time.getEditText().setText(sdf.format(new Date()));
			if (ie.getEvaluateType() != null)
				rb.setRating(ie.getEvaluateType());
			if (ie.getEvaluateContent() != null)
				content.setText(ie.getEvaluateContent());
			final BaseDialog.Builder builder = new BaseDialog.Builder(mContext);
			builder.addCloseIcon().setDialogContentView(view).setTitle("评价");
			Button ok = (Button) view.findViewById(R.id.ok);
			Button cancel = (Button) view.findViewById(R.id.cancel);
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Validation runs in order (date, rating, content), and the first missing
					// field stops it with its own tip.
					if (time.getEditText().getText().toString().equals("")) {
						Utils.showTip("请选择评价时间!", false);
						return;
					} else if (rb.getRating() <= 0) {
						Utils.showTip("请选择评价等级!", false);
						return;
					} else if (content.getText().toString().equals("")) {
						Utils.showTip("请填写评价内容!", false);
						return;
					}
					HashMap<String, String> params = new HashMap<String, String>();
					// Float ratings print with a decimal point, so the text before the last dot is
					// the whole number. For example, 3.0f becomes "3.0" and then "3".
					String rv = rb.getRating() + "";
					String ratingValue = rv.substring(0, rv.lastIndexOf("."));
					params.put("issueEvaluate.issue.id", "" + mDataSource.get(i).getIssueId());
					params.put("issueEvaluate.evaluateType", "" + ratingValue);
					params.put("issueEvaluate.evaluateTime", "" + time.getEditText().getText());
					params.put("issueEvaluate.evaluateContent", "" + content.getText());
					// The evaluation id is sent only when the loaded evaluation already has one. A
					// first-time evaluation omits it.
					if (ie.getId() != null && !ie.getId().equals(""))
						params.put("issueEvaluate.id", "" + ie.getId());
					HttpFactory.getDialogInstance(mContext).execRequestShowProgress(new HttpSender(mContext, HttpFactory.getInstance().getHttpClient(), mContext.getString(R.string.action_issue_getEvaluateInfo), HttpUtils.constructParameter(params), null, false, true, new HttpCallback() {
						@Override
						public void onFail(String status, int... what) {
							Utils.showTip(status, false);
						}

						@Override
						public void onReceive(String data, int... what) {
							// Only the exact reply "true" shows the success tip, refreshes and
							// closes the dialog. Any other reply leaves the dialog open with no
							// message.
							if (data.equals("true")) {
								if (onClick != null) {
									Utils.showTip("操作成功!", false);
									onClick.onRefresh();
								}
								BaseDialog.Builder.removeDialog(true);
							}
						}
					}, new int[]{0}));
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (builder != null) {
						builder.dismiss();
					}
				}
			});
			builder.show();
		}

		/**
		 * With cancel set, the code goes to the handle endpoint, and a reply of "true" just
		 * refreshes. Every other case, including a cancel whose reply is not "true", parses the
		 * reply as an IssueLogNew and opens the supervision form with it.
		 */
		public void getSupervisionInfo(final boolean cancel, final String dealCode) {
			HashMap<String, String> params = new HashMap<String, String>();
			// The request is keyed by the issue's step id.
			params.put("keyId", "" + mDataSource.get(i).getIssueStepId());
			params.put("dealCode", dealCode);
			HttpSender httpSender = new HttpSender(mContext, HttpFactory.getInstance().getHttpClient(), mContext.getString(cancel ? R.string.action_issue_handle : R.string.action_issue_accept), HttpUtils.constructParameter(params), null, false, true, new HttpCallback() {
				@Override
				public void onFail(String status, int... what) {
					Utils.showTip(status, false);
				}

				@Override
				public void onReceive(String data, int... what) {
					IssueLogNew ile;
					if (cancel && data.equals("true")) {
						Utils.showTip("操作成功!", false);
						if (onClick != null) {
							onClick.onRefresh();
						}
					} else {
						try {
							Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
							ile = gson.fromJson(data, IssueLogNew.class);
							if (ile != null)
								showSupervisionDialog(ile, dealCode);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}, new int[]{0});
			HttpFactory.getDialogInstance(mContext).execRequestShowProgress(httpSender);
		}

		/**
		 * Shows the supervision form, prefilled with the handler name and mobile from ile. The
		 * type field is read-only and filled from dealCode: "81" is 普通督办, "83" 黄牌督办, "86" 红牌督办,
		 * and any other code leaves it empty.
		 */
		public void showSupervisionDialog(IssueLogNew ile, final String dealCode) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout_urgent, null);
			InputView supervision_type = (InputView) view.findViewById(R.id.supervision_type);
			supervision_type.setVisibility(View.VISIBLE);
			supervision_type.setEnabled(false);
			String type = dealCode.equals("81") ? "普通督办" : dealCode.equals("83") ? "黄牌督办" : dealCode.equals("86") ? "红牌督办" : "";
			supervision_type.getEditText().setText(type);
			Button ok = (Button) view.findViewById(R.id.ok);
			Button cancel = (Button) view.findViewById(R.id.cancel);
			final InputView urgenter = (InputView) view.findViewById(R.id.edit_urgenter);
			final InputView phone = (InputView) view.findViewById(R.id.edit_phone);
			final EditText content = (EditText) view.findViewById(R.id.edit_content);
			final TextView mTxtContent = (TextView) view.findViewById(R.id.txt_content);
			mTxtContent.setText("督办意见:");
			// Adds the required-field icon, sized by requiredicon_height, to the left of the
			// opinion label.
			mTxtContent.setCompoundDrawablesWithIntrinsicBounds(Utils.getRequiredIcon(mContext.getResources().getDimensionPixelSize(R.dimen.requiredicon_height)), null, null, null);
			final BaseDialog.Builder builder = new BaseDialog.Builder(mContext);
			builder.addCloseIcon().setDialogContentView(view).setTitle("督办");
			urgenter.getTextView().setText("　督办人:");
			urgenter.getEditText().setText(ile.getDealUserName());
			phone.getEditText().setText(ile.getMobile());
			phone.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fields are checked after trimming, so whitespace-only input is rejected. The
					// values are sent as typed, without trimming.
					if (urgenter.getEditText().getText().toString().trim().equals("")) {
						Utils.showTip("请填写督办人!", false);
						return;
					} else if (phone.getEditText().getText().toString().trim().equals("")) {
						Utils.showTip("请填写联系电话!", false);
						return;
					} else if (content.getText().toString().trim().equals("")) {
						Utils.showTip("请填写督办意见!", false);
						return;
					}
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("keyId", "" + mDataSource.get(i).getIssueStepId());
					params.put("dealCode", "" + dealCode);
					// The org and issue ids come from the fetched IssueLogNew, not from the list
					// item. Only keyId comes from mDataSource.
					params.put("operation.dealOrg.id", "" + ile.getDealOrg().getId());
					params.put("operation.issue.id", "" + ile.getIssue().getId());
					params.put("operation.dealUserName", urgenter.getEditText().getText().toString());
					params.put("operation.mobile", phone.getEditText().getText().toString());
					params.put("operation.content", content.getText().toString());
					// The form always posts to the handle endpoint, whichever endpoint the prefill
					// request used.
					HttpFactory.getDialogInstance(mContext).execRequestShowProgress(new HttpSender(mContext, HttpFactory.getInstance().getHttpClient(), mContext.getString(R.string.action_issue_handle), HttpUtils.constructParameter(params), null, false, true, new HttpCallback() {
						@Override
						public void onFail(String status, int... what) {
							Utils.showTip(status, false);
						}

						@Override
						public void onReceive(String data, int... what) {
							if (data.equals("true")) {
								if (onClick != null) {
									Utils.showTip("操作成功!", false);
									onClick.onRefresh();
								}
								BaseDialog.Builder.removeDialog(true);
							}
						}
					}, new int[]{0}));
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					builder.dismiss();
				}
			});
			builder.show();
		}

		/**
		 * Picks the code from the control and the cancel flag. On the urgent button, cancel sends
		 * "1011" and a new mark sends "1001"; comments always send "51". The endpoint is handle
		 * for a cancel and accept otherwise. For example, confirming cancel-urgent sends "1011" to
		 * handle, and a "true" reply refreshes. Tapping comments sends "51" to accept, and the
		 * reply opens showUrgentDialog.
		 */
		public void doUrg(final boolean cancel, final int id) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("keyId", "" + mDataSource.get(i).getIssueStepId());
			params.put("dealCode", id == R.id.issue_urgent ? (cancel ? "1011" : "1001") : "51");
			HttpSender httpSender = new HttpSender(mContext, HttpFactory.getInstance().getHttpClient(), mContext.getString(cancel ? R.string.action_issue_handle : R.string.action_issue_accept), HttpUtils.constructParameter(params), null, false, true, new HttpCallback() {
				@Override
				public void onFail(String status, int... what) {
					Utils.showTip(status, false);
				}

				@Override
				public void onReceive(String data, int... what) {
					IssueLogNew ile;
					// Any reply that is not a successful urgent cancel is treated as the
					// IssueLogNew prefill for the form.
					if (cancel && data.equals("true") && id == R.id.issue_urgent) {
						Utils.showTip("操作成功!", false);
						if (onClick != null) {
							onClick.onRefresh();
						}
					} else {
						try {
							Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
							ile = gson.fromJson(data, IssueLogNew.class);
							showUrgentDialog(ile, id);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}, new int[]{0});
			HttpFactory.getDialogInstance(mContext).execRequestShowProgress(httpSender);
		}

		/**
		 * One form serves both urgent and comment (批示) actions. The field labels, the title and
		 * the sent code follow the id, and the empty-field tips are built from those labels.
		 */
		public void showUrgentDialog(IssueLogNew ile, final int id) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout_urgent, null);
			Button ok = (Button) view.findViewById(R.id.ok);
			Button cancel = (Button) view.findViewById(R.id.cancel);
			final InputView urgenter = (InputView) view.findViewById(R.id.edit_urgenter);
			final InputView phone = (InputView) view.findViewById(R.id.edit_phone);
			final EditText content = (EditText) view.findViewById(R.id.edit_content);
			final TextView mTxtContent = (TextView) view.findViewById(R.id.txt_content);
			mTxtContent.setCompoundDrawablesWithIntrinsicBounds(Utils.getRequiredIcon(mContext.getResources().getDimensionPixelSize(R.dimen.requiredicon_height)), null, null, null);
			// Restricts the phone field to numeric input.
			phone.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			String title = "";
			if (id == R.id.issue_urgent) {
				urgenter.getTextView().setText("　加急人");
				mTxtContent.setText("加急意见");
				title = "加急";
			} else {
				urgenter.getTextView().setText("　批示人");
				mTxtContent.setText("批示意见");
				title = "批示";
			}
			final BaseDialog.Builder builder = new BaseDialog.Builder(mContext);
			builder.addCloseIcon().setDialogContentView(view).setTitle(title);
			urgenter.getEditText().setText(ile.getDealUserName());
			phone.getEditText().setText(ile.getMobile());
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (urgenter.getEditText().getText().toString().equals("")) {
						Utils.showTip("请填写" + urgenter.getTextView().getText().toString().trim() + "!", false);
						return;
					} else if (phone.getEditText().getText().toString().equals("")) {
						Utils.showTip("请填写联系电话!", false);
						return;
					} else if (content.getText().toString().equals("")) {
						Utils.showTip("请填写" + mTxtContent.getText() + "!", false);
						return;
					}
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("keyId", "" + mDataSource.get(i).getIssueStepId());
					// Only the non-cancel codes ("1001" or "51") are sent here. Cancelling urgent
					// never reaches this form after a "true" reply.
					params.put("dealCode", id == R.id.issue_urgent ? "1001" : "51");
					params.put("operation.dealOrg.id", "" + ile.getDealOrg().getId());
					params.put("operation.issue.id", "" + ile.getIssue().getId());
					params.put("operation.dealUserName", urgenter.getEditText().getText().toString());
					params.put("operation.mobile", phone.getEditText().getText().toString());
					params.put("operation.content", content.getText().toString());
					HttpSender httpSender = new HttpSender(mContext, HttpFactory.getInstance().getHttpClient(), mContext.getString(R.string.action_issue_handle), HttpUtils.constructParameter(params), null, false, true, new HttpCallback() {
						@Override
						public void onFail(String status, int... what) {
							Utils.showTip(status, false);
						}

						@Override
						public void onReceive(String data, int... what) {
							// As with the other forms, only a reply of exactly "true" refreshes
							// and closes the dialog.
							if (data.equals("true")) {
								if (onClick != null) {
									Utils.showTip("操作成功!", false);
									onClick.onRefresh();
								}
								BaseDialog.Builder.removeDialog(true);
							}
						}
					}, new int[]{0});
					HttpFactory.getDialogInstance(mContext).execRequestShowProgress(httpSender);
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					builder.dismiss();
				}
			});
			builder.show();
		}
	}

	/**
	 * Caches one row's child views, stored as the row's tag and reused when the row is recycled.
	 */
	private class ViewHolder {
		private TextView title;
		private TextView content;
		private TextView time;
		private TextView handlerCase;
		private TextView verify;
		private ImageView supervision;
		private TextView delete;
		private TextView edit;
		private TextView comment;
		private TextView urgent;
		private TextView evaluate;
		private TextView handle;
		private DotView handleMessage;
	}

	/**
	 * Adjusts the row for the active list. The done list hides the issue layout and divider and
	 * disables the supervision icon. The completed list disables supervision, shows evaluate and
	 * hides delete, edit, urgent and comment. The jurisdiction-completed and prang-exam lists hide
	 * those same controls plus evaluate and disable supervision. Any other action, including the
	 * default, keeps the reset defaults.
	 */
	private void displayByAction(View convertView) {
		if (action.equals(mContext.getString(R.string.action_issue_donelist))) {
			convertView.findViewById(R.id.issue_layout).setVisibility(View.GONE);
			convertView.findViewById(R.id.issue_hidden_line).setVisibility(View.GONE);
			viewHolder.supervision.setEnabled(false);
		} else if (action.equals(mContext.getString(R.string.action_issue_Completedlist))) {
			viewHolder.supervision.setEnabled(false);
			viewHolder.evaluate.setVisibility(View.VISIBLE);
			viewHolder.delete.setVisibility(View.GONE);
			viewHolder.edit.setVisibility(View.GONE);
			viewHolder.urgent.setVisibility(View.GONE);
			viewHolder.comment.setVisibility(View.GONE);
		} else if (action.equals(mContext.getString(R.string.action_issue_JurisdictionsCompletedIssueslist)) || action.equals(mContext.getString(R.string.action_prang_exam_list))) {
			viewHolder.evaluate.setVisibility(View.GONE);
			viewHolder.delete.setVisibility(View.GONE);
			viewHolder.edit.setVisibility(View.GONE);
			viewHolder.urgent.setVisibility(View.GONE);
			viewHolder.comment.setVisibility(View.GONE);
			viewHolder.supervision.setEnabled(false);
		}
	}

	private void initPopupWindow() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_issue_item_popuwindow, null);
		PopupWindow popuWindow = new PopupWindow(view, Utils.getScreenInfo()[0] / 3, LayoutParams.WRAP_CONTENT);
		popuWindow.setOutsideTouchable(true);
	}

	/**
	 * Returns the registered host callbacks, or null if none were set.
	 */
	public OnIssueClickListener getOnfinish() {
		return onClick;
	}

	/**
	 * Registers the callbacks for edit, handle and refresh. It can be set or replaced at any time,
	 * because listeners read the field only when tapped.
	 */
	public void setOnfinish(OnIssueClickListener onClick) {
		this.onClick = onClick;
	}

	/**
	 * Edit and handle receive the issue id. Successful server changes call onRefresh so the host
	 * can reload the list.
	 */
	public interface OnIssueClickListener {
		public void onEditClickListener(String id);

		public void onRefresh();

		public void onHandleClickListener(String id);
	}

	/**
	 * Builds the page request and calls access(), which returns the reply string directly, so this
	 * method returns only after the reply arrives. A null or empty reply, or JSON that fails to
	 * parse, gives a null page.
	 */
	@Override
	public GridPage<Issue> getNextPage(int pageIndex) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The list is scoped by the org chosen in the drawer.
		params.put("orgId", "" + CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
		// The page index is passed through unchanged; any index base is left to the caller and the
		// server.
		params.put("page", pageIndex + "");
		params.put("sidx", "occurDate");
		params.put("sord", "desc");
		if (mParams != null) {
			params.putAll(mParams);
		}
		GridPage<Issue> gridPage = null;
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
		// No callback and no progress dialog are used, because the reply is read directly from
		// access().
		HttpSender httpSender = new HttpSender(mContext, HttpFactory.getInstance().getHttpClient(), action, HttpUtils.constructParameter(params), null, false, false, null, new int[]{0});
		String response = httpSender.access();
		if (response != null && !response.equals("")) {
			try {
				gridPage = gson.fromJson(response, new TypeToken<GridPage<Issue>>() {
				}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return gridPage;
	}

	/**
	 * Returns the adapter's own list rather than a copy, so changes to it show on the next redraw.
	 */
	public List<Issue> getDatas() {
		return mDataSource;
	}

	/**
	 * Replaces the backing list and redraws at once. A null list makes getCount fail at its size
	 * check.
	 */
	public void setDatas(List<Issue> datas) {
		this.mDataSource = datas;
		notifyDataSetChanged();
	}

}
