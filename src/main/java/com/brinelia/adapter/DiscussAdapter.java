/*
 * Backs a ListView that shows one discussion's posts. Row 0 is a header with the discussion's name
 * and image, and each later row shows the post at postList[position - 1]: author, time, text with
 * smileys or an official-account card, a thumbnail grid, a likes line and stacked replies. Posts
 * come from PostDao in the four-argument constructor and in reLoadData, or from callers through
 * updateData and addData; addData merges by SUBJECTID and sorts descending. postCount, not
 * postList, decides the row count. Delete and like requests go to the server, then update PostDao
 * and redraw from it, while postOfReply records which post the next reply targets.
 */
package com.brinelia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.DateUtils;
import com.easemob.util.PathUtil;
import com.google.gson.reflect.TypeToken;
import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.activity.DiscussActivity;
import com.brinelia.activity.DiscussDetailActivity;
import com.brinelia.activity.PersonDetailActivity;
import com.brinelia.activity.ShowBigImageActivity;
import com.brinelia.activity.WVOfficialAccountActivity;
import com.brinelia.bean.JZSContact;
import com.brinelia.bean.JZSDiscuss;
import com.brinelia.bean.JZSPost;
import com.brinelia.dao.ContactDao;
import com.brinelia.dao.DiscussDao;
import com.brinelia.dao.PostDao;
import com.brinelia.utils.AlertDialogUtils;
import com.brinelia.utils.CommonUtils;
import com.brinelia.utils.HttpClientUtils;
import com.brinelia.utils.HttpResponseUtils;
import com.brinelia.utils.JZSAsyncHttpResponseHandler;
import com.brinelia.utils.JZSImageUtils;
import com.brinelia.utils.JsonUtils;
import com.brinelia.utils.LoadDatahandler;
import com.brinelia.utils.SmileUtils;
import com.brinelia.utils.SyncImageLoader;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Each row is inflated fresh on every getView call, so views added inside a row never carry over
 * from another post; ctx must be a DiscussActivity, because it is cast to Activity and later to
 * DiscussActivity.
 */
public class DiscussAdapter extends BaseAdapter {

    private static final String TAG = "DiscussAdapter";

    public static final String IMAGE_DIR = "chat/image/";
    public static final String VOICE_DIR = "chat/audio/";
    public static final String VIDEO_DIR = "chat/video";

    /**
     * Public and replaced outright by reLoadData and updateData; row n reads element n - 1 because
     * row 0 is the header.
     */
    public List<JZSPost> postList = new ArrayList<JZSPost>();
    /**
     * Lowest and highest SUBJECTID among rows getView has bound so far; 0 means none yet, and
     * clearData resets both.
     */
    public int minID = 0;
    public int maxID = 0;

    /**
     * Holds the last list handed to addData, as the same object rather than a copy.
     */
    private List<JZSPost> prePostList = new ArrayList<JZSPost>();

    private LayoutInflater inflater;

    private Context context;
    private Activity activity;
    private PostDao postDao;
    private ListView mListView;
    private String discussUUID;

    private SyncImageLoader syncImageLoader;

    private JZSDiscuss discuss;
    /**
     * The post that a reply typed in DiscussActivity should answer: the post itself when Reply is
     * picked in the popup, or a reply post when its reply line is tapped. It is null until one of
     * these happens.
     */
    private JZSPost postOfReply;

    public int postType;
    /**
     * getCount reads this rather than postList.size(), so every path that changes postList must
     * also update it, as the methods below do.
     */
    public int postCount;
    /**
     * redirectPersonDetail sets this to false. The reply line's click listener offers the reply
     * box only while it is true and then sets it back to true, so a tap that opened a profile
     * through a name span inside that line is not also taken as a reply.
     */
    private Boolean isShowReply = true;

    /**
     * Puts a loaded picture in as the view's background, or the default image on error; both calls
     * ignore a null view.
     */
    SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
        @Override
        public void onImageLoad(Integer t, View view, Drawable drawable) {
            if (view != null) {
                view.setBackgroundDrawable(drawable);
            }
        }

        @Override
        public void onError(Integer t, View view) {
            if (view != null) {
                view.setBackgroundResource(R.drawable.default_image);
            }
        }
    };
    /**
     * Keeps the image loader locked while the list is dragged or flung. Once scrolling stops,
     * loadImage gives the loader a window around the visible rows and unlocks it.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // 当不滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 加载可见项
                    loadImage();
                    break;
                // 当滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    syncImageLoader.lock();
                    break;
                // 当惯性滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    syncImageLoader.lock();
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Starts with an empty list and postCount 0, so only the header row shows until addData or
     * updateData supplies posts.
     */
    public DiscussAdapter(Context ctx, String discussUUID, ListView listView) {
        this.discussUUID = discussUUID;
        context = ctx;
        inflater = LayoutInflater.from(ctx);
        activity = (Activity) ctx;
        mListView = listView;
        postDao = new PostDao(JZSApplication.applicationContext);
        mListView.setOnScrollListener(onScrollListener);
        syncImageLoader = new SyncImageLoader();
    }

    /**
     * Loads posts at once: type 1 uses the single-argument PostDao query and any other type passes
     * 2 as the extra argument; the type is kept so reLoadData can repeat the same query after a
     * delete.
     */
    public DiscussAdapter(Context ctx, String discussUUID, ListView listView, int type) {
        this.discussUUID = discussUUID;
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.activity = (Activity) ctx;
        this.mListView = listView;
        this.postType = type;
        postDao = new PostDao(JZSApplication.applicationContext);
        if (type == 1) {
            postList = postDao.getSubjectPostListByUUID(discussUUID);
        } else {
            postList = postDao.getSubjectPostListByUUID(discussUUID, 2);
        }
        postCount = postList.size();
        mListView.setOnScrollListener(onScrollListener);
        syncImageLoader = new SyncImageLoader();
    }

    /**
     * Re-queries PostDao the same way as the four-argument constructor, then redraws through
     * refresh.
     */
    public void reLoadData(int postType) {
        this.postType = postType;
        if (postType == 1) {
            postList = postDao.getSubjectPostListByUUID(discussUUID);
        } else {
            postList = postDao.getSubjectPostListByUUID(discussUUID, 2);
        }
        postCount = postList.size();
        refresh();
    }

    /**
     * Keeps the caller's list object itself, so later changes to it show through; it does not
     * redraw, so the caller must call refresh.
     */
    public void updateData(List<JZSPost> list) {
        postList = list;
        postCount = postList.size();
    }

    /**
     * Empties the lists in place rather than replacing them, so a list given through updateData or
     * addData is emptied as well.
     */
    public void clearData() {
        postList.clear();
        prePostList.clear();
        maxID = 0;
        minID = 0;
        postCount = 0;
    }

    /**
     * 添加新数据
     */
    public void addData(List<JZSPost> nPostList) {
        // Drops incoming posts whose SUBJECTID is already in postList; duplicates inside nPostList
        // itself are kept.
        List<JZSPost> pList = new ArrayList<JZSPost>();
        for (JZSPost post : nPostList) {
            boolean isContain = false;
            for (JZSPost p : postList) {
                if (p.getSUBJECTID() == post.getSUBJECTID()) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                pList.add(post);
            }
        }
        // Only posts whose SUBJECTID is new are appended, and the list is then sorted again so
        // older and newer batches stay in one descending order.
        postList.addAll(pList);
        sort();
        prePostList.clear();
        prePostList = nPostList;
        // Keeps getCount in step with the merged list; it counts posts after dropping duplicates,
        // not the size of nPostList.
        postCount = postList.size();
    }

    /**
     * 降序排列
     */
    private void sort() {
        // Integer.compare avoids the overflow that subtracting IDs could cause; p2 comes first so
        // the order is descending, e.g. IDs 5, 9, 7 become 9, 7, 5.
        Collections.sort(postList, new Comparator<JZSPost>() {
            public int compare(JZSPost p1, JZSPost p2) {
                return Integer.compare(p2.getSUBJECTID(), p1.getSUBJECTID());
            }
        });
    }

    public void refresh() {
        DiscussAdapter.this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for the discussion header at position 0, so 3 posts give 4 rows.
        return postCount + 1;
    }

    @Override
    public JZSPost getItem(int position) {
        // Position 0 maps to null for the header, and position p maps to postList.get(p - 1), e.g.
        // position 3 with 3 posts reads index 2. A position past postList.size(), which happens if
        // postCount is larger, also gives null, and getView then leaves that row unfilled.
        return postList.size() >= position && position != 0 ? postList.get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 20;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final JZSPost post = getItem(position);
        // The header reads the discussion from DiscussDao on each bind and keeps it in the discuss
        // field; with no record, name and image stay as the layout sets them and the image is not
        // clickable.
        if (position == 0) {
            view = inflater.inflate(R.layout.discuss_item_head, null);
            ImageView discuss_image = (ImageView) view.findViewById(R.id.discuss_image);
            TextView discuss_name = (TextView) view.findViewById(R.id.discuss_name);
            DiscussDao discussDao = new DiscussDao(JZSApplication.applicationContext);
            discuss = discussDao.getDiscussByUUID(discussUUID);
            if (discuss != null) {
                discuss_name.setText(discuss.getNAME());
                discuss_image.setImageDrawable(JZSImageUtils.getDiscussImageDrawable(context, discussUUID));
                discuss_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DiscussActivity) context).finish();
                        context.startActivity(new Intent(context, DiscussDetailActivity.class).putExtra("UUID", discussUUID));
                    }
                });
            }
        } else {
            final ViewHolder holder;
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.discuss_item, null);
            // A failed cast in this block is only logged and leaves later holder fields null,
            // which the code below then uses.
            try {
                holder.tv_timestamp = (TextView) view.findViewById(R.id.timestamp);
                holder.tv_readnum = (TextView) view.findViewById(R.id.tv_readnum);
                holder.tv_unreadnum = (TextView) view.findViewById(R.id.tv_unreadnum);
                holder.iv_head = (ImageView) view.findViewById(R.id.iv_userhead);
                holder.tv_userId = (TextView) view.findViewById(R.id.tv_userid);
                holder.tv_content_txt = (TextView) view.findViewById(R.id.tv_content_txt);
                holder.post_image_content = (RelativeLayout) view.findViewById(R.id.post_image_content);
                holder.post_like = (RelativeLayout) view.findViewById(R.id.post_like);
                holder.post_replay = (RelativeLayout) view.findViewById(R.id.post_replay);
                holder.post_action_delete = (TextView) view.findViewById(R.id.post_action_delete);
                holder.post_action_replylike = (ImageView) view.findViewById(R.id.post_action_replylike);
                holder.iv_coverimage = (ImageView) view.findViewById(R.id.iv_coverimage);
                holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                holder.post_content = (RelativeLayout) view.findViewById(R.id.post_content);
                holder.rl_officialaccount = (RelativeLayout) view.findViewById(R.id.rl_officialaccount);
            } catch (Exception e) {
                e.printStackTrace();
            }

            view.setTag(holder);

            if (post != null) {
                int id = post.getSUBJECTID();
                // Zero and negative IDs are ignored. Binding posts 12, 8 and then 15 moves minID
                // 12 to 8 and maxID 12 to 15; only rows that have been displayed count.
                if (id > 0 && (minID == 0 || id < minID)) {
                    minID = id;
                }
                if (id > 0 && (maxID == 0 || id > maxID)) {
                    maxID = id;
                }

                holder.iv_head.setImageDrawable(JZSImageUtils.getImageDrawable(context, post.getUSERID()));
                // CREATTIME is read as milliseconds since the epoch, which is what Date expects.
                holder.tv_timestamp.setText(DateUtils.getTimestampString(new Date(post.getCREATTIME())));

                ContactDao contactDao = new ContactDao(JZSApplication.applicationContext);
                final JZSContact contact = contactDao.getContactByUserID(String.valueOf(post.getUSERID()));
                // With no contact for the post's author, the name, delete action, content, likes
                // and replies are all skipped; only the like/reply button below is still wired.
                if (contact != null) {
                    final int postUserID = contact.getUSERID();
                    holder.tv_userId.setText(contact.getNick());

                    holder.tv_userId.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                redirectPersonDetail(String.valueOf(postUserID));
                                                            }
                                                        }
                    );
                    holder.iv_head.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View view) {
                                                              redirectPersonDetail(String.valueOf(postUserID));
                                                          }
                                                      }
                    );

                    int userID = JZSApplication.getInstance().getUserID();
                    // Only the current user's own posts offer delete; INVISIBLE rather than GONE
                    // keeps the row layout the same width for others.
                    if (postUserID == userID) {
                        holder.post_action_delete.setVisibility(View.VISIBLE);
                        holder.post_action_delete.setTextColor(context.getResources().getColor(R.color.discuss_deepblue_font_color));
                        holder.post_action_delete.setOnClickListener(new View.OnClickListener() {
                                                                         @Override
                                                                         public void onClick(View view) {
                                                                             deletePost(String.valueOf(post.getSUBJECTID()));
                                                                         }
                                                                     }
                        );
                    } else {
                        holder.post_action_delete.setVisibility(View.INVISIBLE);
                    }

                    handleItemPost(position, post, contact, holder);
                }
                // Wired for every post that exists, whether or not a contact was found, and opens
                // the like/reply popup next to the button.
                holder.post_action_replylike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initPopupWindow(holder.post_action_replylike, holder.post_like, post);
                    }
                });
            }
        }
        return view;
    }

    /**
     * Hides the bottom reply bar only if it is currently visible, before the code moves to another
     * screen or action; requires the activity to be a DiscussActivity.
     */
    private void inVisibleShowReply() {
        if (((DiscussActivity) activity).bar_bottom.getVisibility() == View.VISIBLE) {
            ((DiscussActivity) activity).showReplyView(false);
        }
    }

    private void redirectPersonDetail(String userID) {
        // Cleared before navigating, so the reply-line listener that may run for the same tap
        // skips opening the reply box; see isShowReply.
        isShowReply = false;
        inVisibleShowReply();
        Intent intent = new Intent(context, PersonDetailActivity.class);
        intent.putExtra("FUSERID", userID);
        context.startActivity(intent);
    }

    /**
     * Asks for confirmation first; only the dialog's positive callback sends USERID and SUBJECTID
     * to discuss/deletePost. On a SUCCESS result the post is removed locally and the list is
     * reloaded; an unparsable response shows nothing.
     */
    private void deletePost(final String subjectID) {
        AlertDialogUtils.getInstance().show(
                context,
                context.getResources().getString(R.string.msg_discusspost_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        RequestParams params = new RequestParams();
                        String userID = String.valueOf(JZSApplication.getLoginUser().getID());
                        params.put("USERID", userID);
                        params.put("SUBJECTID", subjectID);
                        HttpClientUtils.httpPost("discuss/deletePost", params, new AsyncHttpResponseHandler() {
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                super.onSuccess(statusCode, headers, responseBody);
                                Type type = new TypeToken<HttpResponseUtils<Object, Object>>() {
                                }.getType();
                                HttpResponseUtils<Object, Object> httpResponse = JsonUtils.json2bean(responseBody, type);
                                if (httpResponse != null) {
                                    if (httpResponse.getResult().equals(com.brinelia.config.Enum.ResponseResult.SUCCESS.getValue())) {

                                        PostDao postDao = new PostDao(JZSApplication.applicationContext);
                                        // The local delete must come before reLoadData, because
                                        // the reload re-queries PostDao with the current postType
                                        // and would otherwise show the post again.
                                        postDao.deletePost(subjectID);

                                        DiscussAdapter.this.reLoadData(postType);
                                        Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * Widens the visible range by 10 rows each way and clamps it to [0, getCount() - 1]. With rows
     * 3..8 visible and 30 rows, the window is 0..18; with only 12 rows it is 0..11.
     */
    public void loadImage() {
        int start = mListView.getFirstVisiblePosition();
        int end = mListView.getLastVisiblePosition();
        // 预读10条
        start -= 10;
        if (start < 0) {
            start = 0;
        }
        end += 10;
        if (end >= getCount()) {
            end = getCount() - 1;
        }
        syncImageLoader.setLoadLimit(start, end);
        syncImageLoader.unlock();
    }

    /**
     * Fills either the official-account card or the text and image content, then, for both kinds,
     * rebuilds the likes line and the reply list from PostDao using the post's SUBJECTID.
     */
    private void handleItemPost(int position, final JZSPost post, final JZSContact contact, final ViewHolder holder) {
        // A post whose TYPE equals the official-account value shows a title and cover card that
        // opens WVOfficialAccountActivity with the post's CONTENTID, instead of text and images.
        if (!TextUtils.isEmpty(post.getTYPE()) && post.getTYPE().equals(com.brinelia.config.Enum.PostType.OFFICIALACCOUNTCONTENT.getValue())) {
            String title = post.getTITLE();
            holder.post_content.setVisibility(View.VISIBLE);
            holder.iv_coverimage.setVisibility(View.VISIBLE);
            holder.tv_title.setVisibility(View.VISIBLE);
            holder.rl_officialaccount.setVisibility(View.VISIBLE);
            // A missing or empty cover name falls back to the default image rather than calling
            // the loader.
            if (post.getCOVERIMAGE() != null && !TextUtils.isEmpty(post.getCOVERIMAGE())) {
                holder.iv_coverimage.setBackground(JZSImageUtils.getLocalOfficialAccountBitmap(post.getCOVERIMAGE(),
                        context,
                        R.drawable.default_image));
            } else {
                holder.iv_coverimage.setBackgroundResource(R.drawable.default_image);
            }
            holder.tv_title.setText(title);
            holder.post_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, WVOfficialAccountActivity.class).putExtra("CONTENTID", post.getCONTENTID()));
                }
            });
        } else {
            holder.rl_officialaccount.setVisibility(View.GONE);
            //圖文混排
            String txtContent = post.getTXTCONTENT();
            // Null or empty text becomes "" so SmileUtils always gets a string; an empty result
            // hides the text view.
            if(TextUtils.isEmpty(txtContent)){
                txtContent = "";
            }
            Spannable span = SmileUtils.getSmiledText(context, txtContent);
            if (span.length() > 0) {
                holder.tv_content_txt.setVisibility(View.VISIBLE);
                holder.tv_content_txt.setText(span, TextView.BufferType.SPANNABLE);
            } else {
                holder.tv_content_txt.setVisibility(View.GONE);
            }
            Log.d(TAG, "SUBJECTID---------------" + post.getSUBJECTID() + "---------------------" + span.toString());
            try {
                // Thumbnails come from smallfiles; largefiles is passed whole to the full-size
                // viewer, with the tapped thumbnail's index.
                String[] smallfiles = post.getSmallFiles();
                final String[] largefiles = post.getLargeFiles();
                if (smallfiles != null && smallfiles.length > 0) {
                    holder.post_image_content.setVisibility(View.VISIBLE);
                    // Clears any views already inside the container before this post's thumbnails
                    // are added.
                    holder.post_image_content.removeAllViews();
                    for (int i = 0; i < smallfiles.length; i++) {
                        final int imageIndex = i;
                        ImageView iView = new ImageView(context);
                        int w = 100, h = 100;
                        float defaultWidth = 100;
                        // One image keeps its natural size and gets a default width of 300 instead
                        // of 100; two or more use fixed 100 by 100 cells.
                        if (smallfiles.length == 1) {
                            w = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            h = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            defaultWidth = 300;
                        }
                        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w, h);
                        // Three columns on a 110 px pitch for 100 px thumbnails, so image 4 lands
                        // at left 110, top 110. A single image keeps its own size (WRAP_CONTENT)
                        // with a default width of 300.
                        param.setMargins(i % 3 * 110, i / 3 * 110, 0, 0);
                        iView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_image));
                        // Keeps only the file name after the last '/' and looks for it in
                        // PathUtil's image directory, e.g. "x/y/c.jpg" becomes imagePath +
                        // "/c.jpg"; a name with no '/' is used whole, since lastIndexOf gives -1.
                        String localFilePath = PathUtil.getInstance().getImagePath().getAbsolutePath()+"/"+smallfiles[i].substring(smallfiles[i].lastIndexOf("/") + 1);
                        Boolean isExistFile = false;
                        try {
                            if (new File(localFilePath).exists()) {
                                isExistFile = true;
                            }
                        } catch (Exception e) {
                            isExistFile = false;
                        }
                        // Uses the local copy if it exists; otherwise the original smallfiles
                        // entry is passed to the same loader.
                        if (isExistFile) {
                            iView.setImageDrawable(JZSImageUtils.getImageDrawableOfDiscuss(context, localFilePath, defaultWidth));
                        } else {
                            iView.setImageDrawable(JZSImageUtils.getImageDrawableOfDiscuss(context, smallfiles[i], defaultWidth));
                        }
                        iView.setScaleType(ImageView.ScaleType.FIT_XY);
                        holder.post_image_content.addView(iView, param);
                        // Opening the viewer first hides the reply bar. images_islocal is true
                        // only when the post's author is the current user.
                        iView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                inVisibleShowReply();
                                Intent intent = new Intent(context, ShowBigImageActivity.class);
                                intent.putExtra("images", largefiles);
                                intent.putExtra("image_index", imageIndex);
                                if (post.getUSERID() == JZSApplication.getInstance().getUserID()) {
                                    intent.putExtra("images_islocal", true);
                                } else {
                                    intent.putExtra("images_islocal", false);
                                }
                                context.startActivity(intent);
                            }
                        });
                    }
                } else {
                    holder.post_image_content.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each like is a JZSPost record under the same SUBJECTID. Nicks are joined with ", " and
        // the last separator is cut at the last comma, e.g. "A, B, " becomes "A, B", before
        // addClickableLike adds the icon and name links.
        List<JZSPost> likeList = postDao.getPostLikeListBySubjectId(post.getSUBJECTID());
        if (likeList.size() > 0) {
            holder.post_like.setVisibility(View.VISIBLE);
            List<JZSContact> contacts = new ArrayList<JZSContact>();
            StringBuilder sbBuilder = new StringBuilder();
            for (int i = 0; i < likeList.size(); i++) {
                ContactDao contactDao = new ContactDao(JZSApplication.applicationContext);
                JZSContact jzsContact = contactDao.getContactByUserID(String.valueOf(likeList.get(i).getUSERID()));
                contacts.add(jzsContact);
                sbBuilder.append(jzsContact.getNick() + ", ");
            }
            final TextView tView = new TextView(context);
            tView.setGravity(Gravity.CENTER_VERTICAL);
            tView.setMovementMethod(LinkMovementMethod.getInstance());
            tView.setText(addClickableLike(contacts, sbBuilder.substring(0, sbBuilder.lastIndexOf(","))), TextView.BufferType.SPANNABLE);
            holder.post_like.addView(tView);
        } else {
            holder.post_like.setVisibility(View.GONE);
        }

        // Each reply becomes a TextView whose id is the reply's ID; from the second one on, it is
        // placed BELOW the previous reply's id, e.g. replies 41 and 42 put 42 below 41, so IDs
        // must differ within one post.
        List<JZSPost> replyList = postDao.getPostReplyListBySubjectId(post.getSUBJECTID());
        if (replyList.size() > 0) {
            holder.post_replay.setVisibility(View.VISIBLE);
            for (int i = 0; i < replyList.size(); i++) {
                final TextView tView = new TextView(context);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                param.setMargins(0, 3, 0, 0);
                final int rUserID = replyList.get(i).getUSERID();
                ContactDao contactDao = new ContactDao(JZSApplication.applicationContext);
                final JZSContact user = contactDao.getContactByUserID(String.valueOf(rUserID));

                final String userName = user.getNick();

                tView.setMovementMethod(LinkMovementMethod.getInstance());
                // A positive SOURSEUSERID means the reply answers another user, shown as
                // "user回复touser: text"; otherwise it is "user: text".
                if (replyList.get(i).getSOURSEUSERID() > 0) {
                    ContactDao contactDao2 = new ContactDao(JZSApplication.applicationContext);
                    final JZSContact touser = contactDao2.getContactByUserID(String.valueOf(replyList.get(i).getSOURSEUSERID()));

                    tView.setText(addClickableReply(user, touser, replyList.get(i).getTXTCONTENT()));
                } else {
                    tView.setText(addClickableReply(user, null, replyList.get(i).getTXTCONTENT()));
                }

                tView.setClickable(true);
                tView.setScrollbarFadingEnabled(true);

                final JZSPost rPost = replyList.get(i);
                tView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping someone else's reply opens the reply box prefilled with their
                        // name and points postOfReply at that reply; tapping your own reply does
                        // nothing but reset isShowReply.
                        if (rUserID != JZSApplication.getLoginUser().getID() && isShowReply) {
                            ((DiscussActivity) activity).showReplyView("回复" + userName + ":");
                            postOfReply = rPost;
                        }
                        isShowReply = true;
                    }
                });
                tView.setId(rPost.getID());
                if (i > 0) {
                    int lastID = replyList.get(i - 1).getID();
                    param.addRule(RelativeLayout.BELOW, lastID);
                }
                holder.post_replay.addView(tView, param);
            }
        } else {
            holder.post_replay.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a 181 by 35 dp like/reply menu to the left of the button. The like entry reads "取消"
     * when the current user already has a like record for this post, and the label then decides
     * whether tapping it likes or unlikes.
     */
    private void initPopupWindow(View v, final RelativeLayout likeLayout, final JZSPost post) {
        inVisibleShowReply();
        View popupView = inflater.inflate(R.layout.post_action_menu, null);
        final PopupWindow menu = new PopupWindow(popupView, CommonUtils.dip2px(context, 181), CommonUtils.dip2px(context, 35));
        final TextView tv_like_txt = (TextView) popupView.findViewById(R.id.post_action_like_menu_txt);

        LinearLayout ll_like = (LinearLayout) popupView.findViewById(R.id.post_action_like_menu);
        LinearLayout ll_reply = (LinearLayout) popupView.findViewById(R.id.post_action_reply_menu);
        List<JZSPost> likeList = postDao.getPostLikeListBySubjectId(post.getSUBJECTID());
        if (likeList.size() > 0) {
            for (int i = 0; i < likeList.size(); i++) {
                if (likeList.get(i).getUSERID() == JZSApplication.getInstance().getUserID()) {
                    tv_like_txt.setText("取消");
                    break;
                }
            }
        }
        ll_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the exact label "赞" sends a like; any other text, including "取消", sends an
                // unlike.
                if (tv_like_txt.getText().toString().equals("赞")) {
                    postLike(true, post, likeLayout);
                } else {
                    postLike(false, post, likeLayout);
                }
                menu.dismiss();
            }
        });
        ll_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DiscussActivity) activity).showReplyView(true);
                postOfReply = post;
                menu.dismiss();
            }
        });
        // Focusable and outside-touchable with a background drawable lets a tap outside the popup
        // dismiss it.
        menu.setFocusable(true);
        menu.setOutsideTouchable(true);
        menu.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Puts the menu's right edge 5 px left of the anchor and centres it vertically on it. An
        // anchor at (600, 400), 40 px tall, with a 362 by 70 px menu gives x = 600 - 362 - 5 = 233
        // and y = 400 - (70 - 40) / 2 = 385.
        menu.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - menu.getWidth() - 5, location[1] - (menu.getHeight() - v.getHeight()) / 2);
    }

    /**
     * Sends USERID, SUBJECTID and UUID to discuss/like. An unlike also sends the LIKEID of the
     * current user's existing like record, which is looked up before the request.
     */
    private void postLike(final boolean likeFlag, final JZSPost post, final RelativeLayout likeLayout) {
        Log.d(TAG, "SUBJECTID---------------" + post.getSUBJECTID());
        RequestParams params = new RequestParams();
        params.put("USERID", String.valueOf(JZSApplication.getInstance().getUserID()));
        params.put("SUBJECTID", String.valueOf(post.getSUBJECTID()));
        params.put("UUID", post.getGDUUID());
        PostDao postDao = new PostDao(JZSApplication.applicationContext);
        // Looked up before the request because an unlike needs its LIKEID both in the request and
        // for the local delete after success.
        final JZSPost likePost = postDao.getPostBySubjectIdAndUserId(post.getSUBJECTID(), JZSApplication.getInstance().getUserID());

        if (!likeFlag) {
            params.put("LIKEID", String.valueOf(likePost.getLIKEID()));
        }

        HttpClientUtils.httpPost("discuss/like", params, new JZSAsyncHttpResponseHandler(context, new LoadDatahandler() {
            @Override
            public void onSuccess(byte[] data) {
                super.onSuccess(data);
                Type type = new TypeToken<HttpResponseUtils<Map<String, String>, Object>>() {
                }.getType();
                HttpResponseUtils<Map<String, String>, Object> httpResponse = JsonUtils.json2bean(data, type);
                if (httpResponse != null) {
                    if (httpResponse.getResult().equals(com.brinelia.config.Enum.ResponseResult.SUCCESS.getValue())) {
                        Map<String, String> map = httpResponse.getData();
                        // A successful like is stored locally as a new like record with the
                        // server's LIKEID, the current user and the current time, so the likes
                        // line rebuilt below includes it.
                        if (likeFlag) {
                            JZSPost likePost = new JZSPost();
                            likePost.setSUBJECTID(post.getSUBJECTID());
                            likePost.setGDUUID(post.getGDUUID());
                            String likeid = map.get("LIKEID");
                            // Only all-digit values under 10 characters are parsed, so parseInt
                            // cannot overflow, e.g. "123456789" is stored and "1234567890" is
                            // not. Otherwise setLIKEID is not called.
                            if (likeid.matches("\\d+") && likeid.length() < 10) {
                                likePost.setLIKEID(Integer.parseInt(likeid));
                            }
                            likePost.setUSERID(JZSApplication.getInstance().getUserID());
                            likePost.setCREATTIME(new Date().getTime());
                            PostDao postDao = new PostDao(JZSApplication.applicationContext);
                            postDao.savePost(likePost);
                        } else {
                            // A successful unlike removes the local record using the LIKEID
                            // captured before the request.
                            PostDao postDao = new PostDao(JZSApplication.applicationContext);
                            postDao.deletePostLike(String.valueOf(likePost.getLIKEID()));
                        }
                    } else {
                        // A non-SUCCESS result keeps the server's message so onSuccessUIAction can
                        // show it instead of redrawing the likes.
                        actionFlag = 1;
                        actionMsg = httpResponse.getMsg();
                    }
                } else {
                    // An unparsable response gets the fixed failure text shown by
                    // onSuccessUIAction.
                    actionFlag = 2;
                    actionMsg = "赞失败";
                }
            }

            @Override
            public void onSuccessUIAction() {
                if (actionFlag == 0) {
                    List<JZSPost> likeList = DiscussAdapter.this.postDao.getPostLikeListBySubjectId(post.getSUBJECTID());
                    if (likeList.size() > 0) {
                        likeLayout.removeAllViews();
                        likeLayout.setVisibility(View.VISIBLE);
                        StringBuilder sbBuilder = new StringBuilder();
                        List<JZSContact> contacts = new ArrayList<JZSContact>();

                        for (int i = 0; i < likeList.size(); i++) {
                            ContactDao contactDao = new ContactDao(JZSApplication.applicationContext);
                            JZSContact contact = contactDao.getContactByUserID(String.valueOf(likeList.get(i).getUSERID()));
                            sbBuilder.append(contact.getNick() + ", ");
                            contacts.add(contact);
                        }

                        final TextView tView = new TextView(context);
                        tView.setGravity(Gravity.CENTER_VERTICAL);
                        tView.setMovementMethod(LinkMovementMethod.getInstance());
                        tView.setText(addClickableLike(contacts, sbBuilder.substring(0, sbBuilder.lastIndexOf(","))), TextView.BufferType.SPANNABLE);

                        likeLayout.addView(tView);
                    } else {
                        likeLayout.setVisibility(View.GONE);
                    }
                } else if (actionFlag == 1) {
                    //获取服务端返回消息
                    Toast.makeText(context, actionMsg, Toast.LENGTH_SHORT).show();
                } else if (actionFlag == 2) {
                    //自定义出错消息
                    Toast.makeText(context, actionMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String errorType, String errorMsg) {
                super.onFailure(errorType, errorMsg);
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }, 2, "正在赞……"));
    }

    /**
     * Builds "p " + str, where the "p" is drawn as the blue like icon. Each contact's nick becomes
     * a clickable span without underline that opens that user's profile; str must list the nicks
     * in the same order as contacts.
     */
    private SpannableStringBuilder addClickableLike(List<JZSContact> contacts, String str) {
        DynamicDrawableSpan drawableSpan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {

            @Override
            public Drawable getDrawable() {
                Drawable d = context.getResources().getDrawable(R.drawable.post_like_blue);
                // The icon's bounds run from 5 to 20 dp across and 5 to 18 dp down, so its size in
                // pixels follows the screen density.
                d.setBounds(CommonUtils.dip2px(context, 5), CommonUtils.dip2px(context, 5), CommonUtils.dip2px(context, 20), CommonUtils.dip2px(context, 18));
                return d;
            }
        };

        SpannableString spanStr = new SpannableString("p ");
        spanStr.setSpan(drawableSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
        ssb.append(str);
        // The first name starts right after the two-character "p " prefix.
        int start = spanStr.length();
        if (contacts.size() > 0) {
            for (int i = 0; i < contacts.size(); i++) {
                String name = contacts.get(i).getNick();
                // str holds the nicks of contacts in order, joined with ", ", so each name starts
                // 2 past the end of the one before it, plus 2 for the "p " prefix in ssb. With str
                // "A, B", "A" starts at 2 and "B" at 5, whatever the names contain.
                final String userID = String.valueOf(contacts.get(i).getUSERID());
                ClickableSpan clickableSpan = new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        redirectPersonDetail(userID);
                    }
                };
                ssb.setSpan(clickableSpan, start, start + name.length(), 0);
                start += name.length() + 2;
            }

            return ssb;
        }

        return ssb;
    }

    /**
     * Lays out "user: content", or "user回复touser: content" when touser is given. The touser span
     * starts at username.length() + 2, because "回复" is two characters, e.g. "Li回复Wang: hi" makes
     * Li 0..2 and Wang 4..8. Both names open the matching profile.
     */
    private SpannableStringBuilder addClickableReply(final JZSContact user, final JZSContact touser, String content) {
        final String username = user.getNick();
        SpannableString spanStr = new SpannableString(username);
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
        if (touser == null) {
            ssb.append(": " + content);
        } else {
            ssb.append("回复" + touser.getNick() + ": " + content);
            int start = username.length() + 2;
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    redirectPersonDetail(String.valueOf(touser.getUSERID()));
                }
            };
            ssb.setSpan(clickableSpan, start, start + touser.getNick().length(), 0);
        }

        // The author's name always gets a span over its first username.length() characters,
        // whether or not there is a touser.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                redirectPersonDetail(String.valueOf(user.getUSERID()));
            }
        };
        ssb.setSpan(clickableSpan, 0, username.length(), 0);

        return ssb;
    }

    /**
     * Holds the row views that getView looks up, so handleItemPost and the row's click listeners
     * can reach them.
     */
    public class ViewHolder {
        ImageView iv_head;
        TextView tv_userId;
        ImageView iv_playBtn;
        TextView tv_content_txt;
        ImageView iv_staus;
        TextView tv_ack;
        TextView tv_delivered;
        TextView tv_timestamp;
        TextView tv_readnum;
        TextView tv_unreadnum;
        TextView tv_size;
        TextView tv_timeLength;
        RelativeLayout post_image_content;
        RelativeLayout post_replay;
        ImageView post_action_replylike;
        RelativeLayout post_like;
        // 附件相关
        TextView tv_file_name;
        TextView tv_file_size;
        TextView tv_file_download_state;
        LinearLayout ll_container;
        LinearLayout ll_container_status_btn;
        TextView post_action_delete;
        //officialaccount
        ImageView iv_coverimage;
        TextView tv_title;
        RelativeLayout post_content;
        RelativeLayout rl_officialaccount;

    }

    /**
     * Read by DiscussActivity when it sends a reply; it returns null until Reply is picked in the
     * popup or a reply line is tapped.
     */
    public JZSPost getPostOfReply() {
        return postOfReply;
    }

}
