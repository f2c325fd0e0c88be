/*
 * Lists the ring tones in the current user's tone box and lets each be made the active tone or
 * deleted. The phone number is read once from stored UserInfo and mapped to an operator. ct uses
 * ChinaTelecomUtils; every other result, including cm and none, uses ChinaUnicomUtils. Each action
 * builds a RequestHandler whose callbacks update the shared tones list, the empty-view text or a
 * result dialog, and then starts the request. A successful delete reruns loadTones.
 */
package com.soldaren.ui.cailing;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.CommonUtils.ServiceType;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.cucc.ChinaUnicomUtils;
import com.soldaren.util.widget.KwToast;
import com.soldaren.util.widget.MelnodexAlertDialog;

import java.util.ArrayList;

/**
 * 我的彩铃 (电信、联通): 列出当前手机号彩铃库里的彩铃, 可设为当前彩铃或删除 (电信删除需短信验证码).
 * 移动用户由用户中心打开移动的网页管理.
 */
public class CailingManageActivity extends BaseActivity {
    /**
     * The adapter's backing list; each query replaces it in full, and a failed query leaves it
     * empty.
     */
    private final ArrayList<RequstResult.ToneInfo> tones = new ArrayList<>();
    private final ToneAdapter adapter = new ToneAdapter();
    private String phone;
    /**
     * Set once in onCreate; only ct takes the telecom branches below.
     */
    private ServiceType serviceType;
    private TextView emptyTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cailing_manage);
        findViewById(R.id.title_back_iv).setOnClickListener(v -> finish());
        // A missing or malformed number maps to ServiceType.none and therefore takes the unicom
        // path.
        phone = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();
        serviceType = CommonUtils.getOperatorType(phone);
        emptyTv = findViewById(R.id.cailing_empty_tv);
        ListView list = findViewById(R.id.cailing_list);
        // The empty view also serves as the status line: loadTones writes progress, empty and
        // failure text into it.
        list.setEmptyView(emptyTv);
        list.setAdapter(adapter);
        loadTones();
    }

    /**
     * The unicom singleton holds a phone number, so each request here first sets this activity's
     * number on it.
     */
    private ChinaUnicomUtils unicom() {
        ChinaUnicomUtils utils = ChinaUnicomUtils.getInstance();
        utils.setPhone(phone);
        return utils;
    }

    private void loadTones() {
        // This text is visible only while the list is empty.
        emptyTv.setText("正在查询彩铃...");
        RequestHandler handler = new RequestHandler() {
            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                tones.clear();
                // A RingBoxResult's ToneInfo items are used as they are. A QryUserToneResult's
                // RingConciseInfo items are copied field by field into new ToneInfo objects. Any
                // other result type, or a null ringList, leaves the list empty while still taking
                // the success path.
                if (result instanceof RequstResult.RingBoxResult) {
                    tones.addAll(((RequstResult.RingBoxResult) result).toneInfos);
                } else if (result instanceof RequstResult.QryUserToneResult && ((RequstResult.QryUserToneResult) result).ringList != null) {
                    for (RequstResult.RingConciseInfo ring : ((RequstResult.QryUserToneResult) result).ringList) {
                        RequstResult.ToneInfo tone = new RequstResult.ToneInfo();
                        tone.toneID = ring.ringID;
                        tone.toneName = ring.ringName;
                        tone.singerName = ring.ringSinger;
                        tone.price = ring.ringPrice;
                        tone.toneValidDay = ring.validDate;
                        tones.add(tone);
                    }
                }
                // Set after every success, but seen only when no tones were added.
                emptyTv.setText("彩铃库里还没有彩铃");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(RequstResult.BaseResult result) {
                tones.clear();
                emptyTv.setText("彩铃查询失败, 原因:" + result.getResMsg());
                adapter.notifyDataSetChanged();
            }
        };
        if (serviceType == ServiceType.ct) {
            // Telecom receives the phone as an argument; the unicom helper takes it from setPhone.
            ChinaTelecomUtils.getInstance().queryRingBox(phone, handler);
        } else {
            unicom().qryUserBox(handler);
        }
    }

    /**
     * One-button dialog that reports the outcome of set and delete.
     */
    private void showResult(String title, String message) {
        new MelnodexAlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .create()
                .show();
    }

    private void setCurrent(RequstResult.ToneInfo tone) {
        RequestHandler handler = new RequestHandler() {
            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                showResult("设置彩铃", "已成功设置为您的当前彩铃.赶快试试吧！");
            }

            @Override
            public void onFailure(RequstResult.BaseResult result) {
                showResult("设置彩铃", "设置未成功, 原因:" + result.getResMsg());
            }
        };
        if (serviceType == ServiceType.ct) {
            ChinaTelecomUtils.getInstance().setDefaultRing(phone, tone.toneID, handler);
        } else {
            unicom().setTone(tone.toneID, true, "", handler);
        }
    }

    /**
     * For telecom, an SMS code is requested when delete is tapped, and the confirm dialog shows a
     * numeric field for that code. Unicom shows no field and deletes without a code.
     */
    private void delete(RequstResult.ToneInfo tone) {
        final EditText codeEdit = new EditText(this);
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setHint("请输入短信验证码");
        // The code is requested as the dialog opens, not on confirm, so cancelling does not
        // withdraw a code already sent.
        if (serviceType == ServiceType.ct) {
            ChinaTelecomUtils.getInstance().getValidateCode(phone, new RequestHandler() {
                @Override
                public void onSuccess(RequstResult.BaseResult result) {
                    KwToast.show("已成功发送验证码，请注意查收");
                }

                @Override
                public void onFailure(RequstResult.BaseResult result) {
                    KwToast.show("发送验证码失败，" + result.getResMsg());
                }
            });
        }
        // Used for both operators. On success the list is reloaded from the server rather than the
        // row being removed locally.
        final RequestHandler handler = new RequestHandler() {
            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                KwToast.show("删除成功");
                loadTones();
            }

            @Override
            public void onFailure(RequstResult.BaseResult result) {
                showResult("删除彩铃", "删除未成功, 原因:" + result.getResMsg());
            }
        };
        new MelnodexAlertDialog.Builder(this)
                .setTitle("删除彩铃")
                .setMessage("确定要从彩铃库里删除《" + tone.toneName + "》吗？")
                .setContentView(serviceType == ServiceType.ct ? codeEdit : null)
                .setPositiveButton("删除", (dialog, which) -> {
                    if (serviceType == ServiceType.ct) {
                        // The code is read when delete is confirmed; an empty field is sent as an
                        // empty string.
                        ChinaTelecomUtils.getInstance().deleteUserRing(phone, tone.toneID, codeEdit.getText().toString(), handler);
                    } else {
                        unicom().delTone(tone.toneID, handler);
                    }
                })
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

    /**
     * convertView is recycled, but click listeners are rebound on every getView, so each button
     * acts on the tone currently shown in that row.
     */
    private class ToneAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tones.size();
        }

        @Override
        public Object getItem(int position) {
            return tones.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids change when a reload reorders the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(CailingManageActivity.this).inflate(R.layout.listitem_cailing_manage, parent, false);
            }
            final RequstResult.ToneInfo tone = tones.get(position);
            ((TextView) convertView.findViewById(R.id.title)).setText(tone.toneName);
            ((TextView) convertView.findViewById(R.id.description)).setText(tone.singerName + "  价格:" + tone.price
                    + "  有效期至:" + tone.toneValidDay);
            convertView.findViewById(R.id.btn_set_cailing).setOnClickListener(v -> setCurrent(tone));
            convertView.findViewById(R.id.btn_delete_cailing).setOnClickListener(v -> delete(tone));
            return convertView;
        }
    }
}
