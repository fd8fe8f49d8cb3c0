/*
 * Backs a friend list view. Each row shows a nickname, a circular photo loaded asynchronously from
 * its URL, a letter header on the first row of each initial, and one action button. The type fixed
 * at construction picks the button's role: 0 for deleting a friend, 1 for inviting one. A
 * registered OnButtonClick receives the archive id of the tapped row. The caller's list is read
 * directly, so rows must already be grouped by sortLetters for the headers to fall in the right
 * places.
 */
package com.talledex.zjjk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talledex.zjjk.sunshine.R;
import com.talledex.zjjk.utils.AsyncImageUtil;
import com.talledex.zjjk.view.CircleImageView;
import com.talledex.zjjk.vo.FriendVo;

import java.util.List;

public class FriendSortAdapter extends BaseAdapter {
    /**
     * Button mode: 0 shows a delete button and 1 an invite button. Any other value leaves the
     * button's text and background as the recycled row had them, and taps then do nothing.
     */
    private int type = 0;
    private List<FriendVo> list = null;
    private Context mContext;
    /**
     * Optional; taps are ignored while it is null.
     */
    private OnButtonClick onBtnClick = null;
    private AsyncImageUtil aiUtil;



    public FriendSortAdapter(Context mContext, List<FriendVo> list,int type) {
        this.mContext = mContext;
        this.list = list;
        this.type=type;
        aiUtil = new AsyncImageUtil();
    }

    public int getCount() {
        return this.list.size();
    }

    public FriendVo getItem(int position) {
        return this.list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final int index=position;
        ViewHolder viewHolder = null;
        final FriendVo  mContent = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = RelativeLayout.inflate(mContext, R.layout.friend_item, null);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.friend_name);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.photoImg=(CircleImageView)view.findViewById(R.id.photoImg);
            viewHolder.delText=(TextView) view.findViewById(R.id.friend_del_btn);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The header letter shows only when this row is the first with the same initial. With
        // sortLetters A, A, B at positions 0 to 2, rows 0 and 2 show their letter and row 1 hides
        // it.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.sortLetters);
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.tvTitle.setText(this.list.get(position).nickName);
        String headimgurl = mContent.headimgurl;
        // headimgurl must be non-null. An empty URL clears the photo so a recycled row does not
        // keep the previous friend's picture.
        if (!headimgurl.equals("")) {
            viewHolder.photoImg.setTag(headimgurl);
            aiUtil.imageUrl(headimgurl,viewHolder.photoImg, null, mContent.headName, new AsyncImageUtil.ImageUrlBitmap() {
                @Override
                public void setImageBitmap(Bitmap bm, ImageView img, String imgUrl) {
                    img.setImageBitmap(bm);
                }
            });
        } else {
            viewHolder.photoImg.setImageBitmap(null);
        }
        if(type==0){
            viewHolder.delText.setText(mContext.getResources().getString(R.string.sun_friend_del_text));
            viewHolder.delText.setBackgroundResource(R.drawable.sun_friend_del_btn_selector);
        }else if(type==1){
            // isInvite selects the already-invited label and background instead of the invite
            // ones.
            if (mContent.isInvite){
                viewHolder.delText.setText("已邀请");
                viewHolder.delText.setBackgroundResource(R.drawable.sun_friend_invite_ok);
            }else{
                viewHolder.delText.setText("邀请");
                viewHolder.delText.setBackgroundResource(R.drawable.sun_friend_del_btn_selector);
            }
        }
        viewHolder.delText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(type==0){
                    if (onBtnClick!=null){
                        onBtnClick.deleteFriends(mContent.anchiveid);
                    }
                }else if(type==1){
                    // The listener receives the tapped TextView and the row index, after the
                    // button's tag is set to "0".
                    view.setTag("0");
                    if (onBtnClick!=null){
                        onBtnClick.inviteFriends(mContent.anchiveid,(TextView)view,index);
                    }
                }
            }
        });
        return view;

    }

    public int getSectionForPosition(int position) {
        // Uses the raw first character of sortLetters as the section number; an empty sortLetters
        // throws StringIndexOutOfBoundsException.
        return this.list.get(position).sortLetters.charAt(0);
    }

    public int getPositionForSection(int section) {
        // Linear scan for the first row whose upper-cased initial equals the section; returns -1
        // when none matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = this.list.get(i).sortLetters;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    final static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
        TextView delText;
        CircleImageView photoImg;
    }
    public void setOnButtonClick(OnButtonClick onBtnClick){
        this.onBtnClick=onBtnClick;
    }
    public interface OnButtonClick{
        public void deleteFriends(String anchiveId);
        public void inviteFriends(String anchiveId,TextView tv,int position);
    }



}
