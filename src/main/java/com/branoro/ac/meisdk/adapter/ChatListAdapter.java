/*
 * Renders a chat history held in a shared list of ChatMsgModel entries as list rows of six kinds:
 * received text, sent text, sent voice shown like sent text, small image card, big image card with
 * a date, and a time separator. getItemViewType maps each entry's type to a kind number, and
 * getView either inflates a new row for that kind or reuses a recycled one through the holder kept
 * in its tag, then binds the entry's fields. Text rows turn URLs into links; tapping a link fires
 * a VIEW intent, and a long press opens a copy and delete popup. Deleting asks for confirmation,
 * then removes the entry from the shared list, saves the list through ChatManager and refreshes
 * the rows.
 */
package com.branoro.ac.meisdk.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.branoro.ac.meisdk.R;
import com.branoro.ac.meisdk.common.DataBase;
import com.branoro.ac.meisdk.model.ChatMsgModel;
import com.branoro.ac.meisdk.presenter.ChatManager;
import com.branoro.ac.meisdk.ui.ChatActivityNew;
import com.branoro.ac.meisdk.ui.WebActivity;
import com.branoro.ac.meisdk.utils.GlideRoundTransform;
import com.branoro.ac.meisdk.utils.StringUtils;
import com.branoro.ac.meisdk.views.AlertCenterDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatListAdapter extends BaseAdapter {
    private static final String URL_PATTERN =
            "((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?";
    LayoutInflater mInflater;
    /**
     * The caller's own list object, not a copy; deletions made here through the dialog are visible
     * to the caller and are the list that gets saved.
     */
    List<ChatMsgModel> mChatMsgs;
    Resources mResources;
    private Context mContext;

    public ChatListAdapter(Context context, List<ChatMsgModel> chatMsgModels) {
        mInflater = LayoutInflater.from(context);
        this.mChatMsgs = chatMsgModels;
        this.mResources = context.getResources();
        mContext = context;
    }

    @Override
    public Object getItem(int position) {
        return mChatMsgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so after a deletion every later entry takes a new id.
        return position;
    }

    @Override
    public int getCount() {
        return mChatMsgs.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must be greater than every kind number getItemViewType can return (0 to 5), since the
        // list keeps a separate recycling pool per kind and hands back only views of the same
        // kind.
        return 6;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChatMsgModel model = mChatMsgs.get(position);
        int type = getItemViewType(position);
        ViewHolder holder = null;
        ViewHolderSmall holderSmall = null;
        ViewHolderBig holderBig = null;
        TextView timeHolder = null;
        // A new row is set up once here; the holder stored as the tag lets recycled rows skip the
        // findViewById lookups and the link setup on later binds.
        if (convertView == null) {
            if (type == 0) {
                convertView = mInflater.inflate(R.layout.item_receive_msg, parent, false);
                holder = new ViewHolder();
                holder.msg = convertView.findViewById(R.id.tv_re_text);
                holder.msg.addAutoLinkMode(AutoLinkMode.MODE_CUSTOM);
                holder.msg.setCustomRegex(URL_PATTERN);
                holder.msg.setCustomModeColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                holder.msg.enableUnderLine();
                holder.photo = convertView.findViewById(R.id.iv_re_photo);
                // The received-message avatar is a fixed drawable, loaded with rounded corners
                // only when the row is first inflated.
                Glide.with(mContext).load(R.drawable.air_photo_miri).transform(new GlideRoundTransform(mContext,
                        mResources.getDimensionPixelOffset(R.dimen.height_45dp))).into(holder.photo);
                convertView.setTag(holder);
            } else if (type == 1 || type == 2) {
                convertView = mInflater.inflate(R.layout.item_send_msg, parent, false);
                holder = new ViewHolder();
                holder.msg = convertView.findViewById(R.id.tv_send_txt);
                holder.msg.addAutoLinkMode(AutoLinkMode.MODE_CUSTOM);
                holder.msg.setCustomRegex(URL_PATTERN);
                holder.msg.setCustomModeColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                holder.msg.enableUnderLine();
                holder.photo = convertView.findViewById(R.id.iv_send_photo);
                // The sent-message avatar uses the stored user's picture URL when one exists,
                // otherwise a default drawable; because this runs only at inflation, a recycled
                // row keeps whichever picture it was given then.
                if (DataBase.getInstance().getUserInfo() != null &&
                        StringUtils.isNotEmpty(DataBase.getInstance().getUserInfo().getUserPicUrl())) {
                    Glide.with(mContext).load(DataBase.getInstance().getUserInfo().getUserPicUrl()).transform(new GlideRoundTransform(mContext,
                            mResources.getDimensionPixelOffset(R.dimen.height_45dp))).into(holder.photo);
                } else {
                    Glide.with(mContext).load(R.drawable.air_photo).transform(new GlideRoundTransform(mContext,
                            mResources.getDimensionPixelOffset(R.dimen.height_45dp))).into(holder.photo);
                }
                convertView.setTag(holder);
            } else if (type == 2) {
            } else if (type == 3) {
                convertView = mInflater.inflate(R.layout.item_small_img_msg, parent, false);
                holderSmall = new ViewHolderSmall();
                holderSmall.photo = convertView.findViewById(R.id.tv_small_img_imgView);
                holderSmall.title = convertView.findViewById(R.id.tv_small_msg_text);
                convertView.setTag(holderSmall);
            } else if (type == 4) {
                convertView = mInflater.inflate(R.layout.item_big_img_msg, parent, false);
                holderBig = new ViewHolderBig();
                holderBig.photo = convertView.findViewById(R.id.tv_big_img_imgView);
                holderBig.title = convertView.findViewById(R.id.tv_big_img_title);
                holderBig.articleTime = convertView.findViewById(R.id.tv_big_img_time);
                holderBig.content = convertView.findViewById(R.id.tv_big_img_textHint);
                convertView.setTag(holderBig);
            } else if (type == 5) {
                // Time rows have no holder class; the TextView itself is stored as the tag.
                convertView = mInflater.inflate(R.layout.item_msg_time, parent, false);
                timeHolder = convertView.findViewById(R.id.text_msg_time);
                convertView.setTag(timeHolder);
            }
        } else {
            // The recycled view came from the pool for this same kind, so the tag cast matches
            // what the inflation branch stored.
            if (type == 1 || type == 0 || type == 2) {
                holder = (ViewHolder) convertView.getTag();
            } else if (type == 2) {
            } else if (type == 3) {
                holderSmall = (ViewHolderSmall) convertView.getTag();
            } else if (type == 4) {
                holderBig = (ViewHolderBig) convertView.getTag();
            } else if (type == 5) {
                timeHolder = (TextView) convertView.getTag();
            }
        }
        if (type == 1 || type == 0 || type == 2) {
            // Text and both listeners are set on every bind, because a recycled row may last have
            // shown another position and its listeners would otherwise act on that old position.
            holder.msg.setAutoLinkText(model.getMsg());
            holder.msg.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
                @Override
                public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                    // Only matches of URL_PATTERN are acted on; the matched text becomes the
                    // intent's data, and when the host is ChatActivityNew its toNextPage is called
                    // after the activity starts.
                    if (AutoLinkMode.MODE_CUSTOM == autoLinkMode) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri contentUrl = Uri.parse(matchedText);
                        intent.setData(contentUrl);
                        mContext.startActivity(intent);
                        if (mContext instanceof ChatActivityNew) {
                            ((ChatActivityNew) mContext).toNextPage();
                        }
                    }
                }
            });
            holder.msg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press so no ordinary click follows it.
                    showPopupWindow(v, position);
                    return true;
                }
            });
        } else if (type == 2) {
        } else if (type == 3) {
            Glide.with(mContext).load(model.getImage()).into(holderSmall.photo);
            holderSmall.title.setText(model.getTitle());
        } else if (type == 4) {
            Glide.with(mContext).load(model.getImage()).into(holderBig.photo);
            holderBig.title.setText(model.getTitle());
            holderBig.content.setText(model.getContent());
            // The send time is read as "yyyy-MM-dd HH:mm:ss"; Calendar.MONTH counts from zero, so
            // a string with month 03 and day 05 yields month 3, day 5 and shows "3月5日". A null
            // time or a parse failure leaves articleTime with whatever text the row held before.
            String timeStr = model.getSendTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            if (timeStr != null) {
                Date date;
                try {
                    date = formatter.parse(timeStr);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    int month = cal.get(Calendar.MONTH) + 1;
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    holderBig.articleTime.setText(month + "月" + day + "日");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else if (type == 5) {
            // Only set when this is a type-5 row, whose inflation or reuse branch filled
            // timeHolder.
            if (timeHolder != null) {
                timeHolder.setText(model.getShowTime());
            }
        }
        return convertView;
    }

    private void setUrlSpan(TextView textView) {
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textView.getText();
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            for (URLSpan urlSpan : urlSpans) {
                MyURLSpan myURLSpan = new MyURLSpan(urlSpan.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(style);
        }
    }

    @Override
    public int getItemViewType(int position) {
        ChatMsgModel model = mChatMsgs.get(position);
        if (model.getType() == ChatMsgModel.Type.RECEIVE) {
            return 0;
        } else if (model.getType() == ChatMsgModel.Type.SEND_TEXT) {
            return 1;
        } else if (model.getType() == ChatMsgModel.Type.SEND_VOICE) {
            return 2;
        } else if (model.getType() == ChatMsgModel.Type.SMALL_IMG) {
            return 3;
        } else if (model.getType() == ChatMsgModel.Type.BIG_IMG) {
            return 4;
        } else {
            return 5;
        }
    }

    /**
     * Holder for the three text kinds: the linked message text and the avatar.
     */
    public class ViewHolder {
        AutoLinkTextView msg;
        ImageView photo;
    }

    public class ViewHolderSmall {
        ImageView photo;
        TextView title;
    }

    /**
     * Holder for the big image card, which adds a date line and body text to the image and title.
     */
    public class ViewHolderBig {
        ImageView photo;
        TextView title;
        TextView articleTime;
        TextView content;
    }

    private class MyURLSpan extends ClickableSpan {
        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(mContext, WebActivity.class);
            intent.putExtra("KEY_TITLE", "更多资讯");
            intent.putExtra("KEY_ARG", mUrl);
            mContext.startActivity(intent);
            if (mContext instanceof ChatActivityNew) {
                ((ChatActivityNew) mContext).toNextPage();
            }
        }
    }

    /**
     * Builds a focusable popup with Copy and Delete for the message at position; the transparent
     * background together with outside-touchable lets a tap outside close it.
     */
    private void showPopupWindow(View v, final int position) {
        final View inflate = LayoutInflater.from(mContext).inflate(R.layout.layout_item_pop,
                null, false);
        final PopupWindow window = new PopupWindow(inflate,
                mResources.getDimensionPixelOffset(R.dimen.voice_item_pop_width),
                mResources.getDimensionPixelOffset(R.dimen.voice_item_pop_height),
                true);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        // The popup's width and height are the sizes given to its constructor, so x = (view width
        // - popup width) / 2 centres it and y = -(view height + popup height) lifts it above the
        // view; a 300x100 view with a 200x80 popup gives offsets 50 and -180.
        window.showAsDropDown(v, (v.getWidth() - window.getWidth()) / 2, -v.getHeight() - window.getHeight());
        // One background image shows both buttons; it is swapped to a pressed version on touch
        // down and back to normal on release.
        final ImageView iv = inflate.findViewById(R.id.iv_pop_up_window);
        final ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        inflate.findViewById(R.id.tv_pop_copy).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iv.setImageResource(R.drawable.voice_pop_bg_copy_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        iv.setImageResource(R.drawable.voice_pop_bg_normal);
                        Toast.makeText(mContext, R.string.voice_text_has_copied, Toast.LENGTH_SHORT).show();
                        // Copies the message text of the entry at position, the same entry the
                        // popup was opened for, as plain text with no label.
                        ClipData clipData = ClipData.newPlainText(null, mChatMsgs.get(position).getMsg());
                        if (clip != null) {
                            clip.setPrimaryClip(clipData);
                        }
                        window.dismiss();
                        // Touches are consumed by returning true, so performClick is called by
                        // hand to still report a click.
                        v.performClick();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        inflate.findViewById(R.id.tv_pop_delete).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iv.setImageResource(R.drawable.voice_pop_bg_delete_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        iv.setImageResource(R.drawable.voice_pop_bg_normal);
                        showDeleteTipDialog(position);
                        window.dismiss();
                        v.performClick();
                        break;
                    // A cancelled gesture only restores the normal background, without deleting.
                    case MotionEvent.ACTION_CANCEL:
                        iv.setImageResource(R.drawable.voice_pop_bg_normal);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    private void showDeleteTipDialog(final int position) {
        // The dialog cannot be dismissed with back or an outside touch; only its buttons close it.
        new AlertCenterDialog(mContext).builder()
                .setTitle(mResources.getString(R.string.voice_clear_one_msg))
                .setCancelable(false)
                .setPositiveButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the position captured when the row was bound, then saves the
                        // whole list and redraws so rows and ids are rebuilt.
                        mChatMsgs.remove(position);
                        ChatManager.saveChatRecord(mChatMsgs);
                        notifyDataSetChanged();
                    }
                }).setNegativeButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }
}
