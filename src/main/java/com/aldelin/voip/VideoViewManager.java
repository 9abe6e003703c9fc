/*
 * Places remote call video views into nine fixed slots looked up by id in the activity, and keeps
 * track of which user fills which slot. The first view given goes full screen in the big
 * container, each later one joins a strip of small tiles, and tapping a tile swaps it with the
 * full-screen view. State shared across methods: selectedRender (full screen), positionRenders
 * (strip order), connetedRemoteRenders (user id to slot) and unUsedRemoteRenders (free slots).
 * initViews must run before anything else, since it sets the context, screen size, containers and
 * the free-slot pool. It also toggles a waiting tip on the CallActivity and, for a room creator,
 * overlays a kick button on other users' slots.
 */
package com.aldelin.voip;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldelin.appcloud.sdk.voip.R;
import com.aldelin.appcloud.voip.sdk.VoipManager;
import com.aldelin.appcloud.voip.sdk.engine.view.VoipVideoView;
import com.aldelin.message.MessageUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoViewManager {
    private RenderHolder selectedRender;
    /**
     * Free slots, kept ordered by targetZindex where possible; setVideoView always takes index 0
     * next.
     */
    private List<RenderHolder> unUsedRemoteRenders = new ArrayList<RenderHolder>();
    /**
     * Every user currently shown, including the full-screen one, mapped to their slot.
     */
    private ConcurrentHashMap<String, RenderHolder> connetedRemoteRenders = new ConcurrentHashMap<String, RenderHolder>();
    /**
     * Holders in the tile strip, in the same order as the children of holderContainer; the
     * full-screen holder is not kept here.
     */
    private ArrayList<RenderHolder> positionRenders = new ArrayList<RenderHolder>();
    /**
     * Tile size, computed once in initViews from the shorter screen side.
     */
    LinearLayout.LayoutParams remoteLayoutParams;
    private boolean isObserver;
    private ContainerLayout holderBigContainer;
    private LinearLayout holderContainer;
    private RelativeLayout remoteRenderLayout;
    private RelativeLayout remoteRenderLayout2;
    private RelativeLayout remoteRenderLayout3;
    private RelativeLayout remoteRenderLayout4;
    private RelativeLayout remoteRenderLayout5;
    private RelativeLayout remoteRenderLayout6;
    private RelativeLayout remoteRenderLayout7;
    private RelativeLayout remoteRenderLayout8;
    private RelativeLayout remoteRenderLayout9;
    private Context context;
    private String roomId;
    private String creatorId;
    private int screenHeight;
    private int screenWidth;

    /**
     * Example: on a 1080x1920 screen the shorter side is 1080, so tiles are 270 wide and 360 high.
     * Using the shorter side gives the same tile size in either orientation.
     */
    public void initViews(Context context, boolean isObserver) {
        this.context = context;
        getSize();
        int height = screenHeight < screenWidth ? screenHeight : screenWidth;
        remoteLayoutParams = new LinearLayout.LayoutParams(height / 4, height / 3);
        // The context must be an Activity, and toggleTips further needs it to be a CallActivity;
        // any other context throws ClassCastException.
        Activity activity = (Activity) context;
        holderContainer = (LinearLayout) activity.findViewById(R.id.call_reder_container);
        holderBigContainer = (ContainerLayout) activity.findViewById(R.id.call_render_big_container);
        this.isObserver = isObserver;
        this.remoteRenderLayout = (RelativeLayout) activity.findViewById(R.id.remote_video_layout);
        this.remoteRenderLayout2 = (RelativeLayout) activity.findViewById(R.id.remote_video_layout2);
        this.remoteRenderLayout3 = (RelativeLayout) activity.findViewById(R.id.remote_video_layout3);
        this.remoteRenderLayout4 = (RelativeLayout) activity.findViewById(R.id.remote_video_layout4);
        this.remoteRenderLayout5 = (RelativeLayout) activity.findViewById(R.id.remote_video_layout5);
        this.remoteRenderLayout6 = (RelativeLayout) activity.findViewById(R.id.remote_video_layout6);
        this.remoteRenderLayout7 = (RelativeLayout) activity.findViewById(R.id.remote_video_layout7);
        this.remoteRenderLayout8 = (RelativeLayout) activity.findViewById(R.id.remote_video_layout8);
        this.remoteRenderLayout9 = (RelativeLayout) activity.findViewById(R.id.remote_video_layout9);
        // Fills the pool before the containers are cleared, so setVideoView always has slots to
        // take.
        initRemoteRendersList();
        holderContainer.removeAllViews();
        holderBigContainer.removeAllViews();
        toggleTips();
    }

    /**
     * Reads the full display size; it is later used as the size of the full-screen view.
     */
    private void getSize() {
        WindowManager manage = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = manage.getDefaultDisplay().getWidth();
        screenHeight = manage.getDefaultDisplay().getHeight();
    }

    /**
     * Adding 0.5 rounds to the nearest pixel; for example, 15dp at density 2.0 gives 30.5, which
     * truncates to 30.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Swaps a tapped tile with the full-screen view; the old full-screen holder takes the tile's
     * index in both positionRenders and holderContainer, so the rest of the strip keeps its order.
     * Example: strip [B, C] with A full screen; tapping C gives idx 1, C goes full screen and the
     * strip becomes [B, A].
     */
    private void touchRender(RenderHolder renderHolder) {
        if (renderHolder == selectedRender) {
            return;
        }

        int idx = positionRenders.indexOf(renderHolder);
        RenderHolder tempRenderHolder = selectedRender;
        positionRenders.set(idx, tempRenderHolder);
        selectedRender = renderHolder;


        holderContainer.removeView(selectedRender.containerLayout);
        holderBigContainer.removeView(tempRenderHolder.containerLayout);

        // The full-screen surface is not a media overlay, so the tile surfaces, marked as overlays
        // below, draw on top of it.
        holderBigContainer.addView(selectedRender, screenWidth, screenHeight);
        selectedRender.voipVideoView.setZOrderMediaOverlay(false);

        holderContainer.addView(tempRenderHolder.containerLayout, idx, remoteLayoutParams);
        tempRenderHolder.voipVideoView.setZOrderMediaOverlay(true);
    }

    /**
     * Slot i gets targetZindex i (0 to 8) and a black background used by the cover image.
     */
    private void initRemoteRendersList() {
        unUsedRemoteRenders.add(new RenderHolder(remoteRenderLayout, 0, R.color.voip_black));
        unUsedRemoteRenders.add(new RenderHolder(remoteRenderLayout2, 1, R.color.voip_black));
        unUsedRemoteRenders.add(new RenderHolder(remoteRenderLayout3, 2, R.color.voip_black));
        unUsedRemoteRenders.add(new RenderHolder(remoteRenderLayout4, 3, R.color.voip_black));
        unUsedRemoteRenders.add(new RenderHolder(remoteRenderLayout5, 4, R.color.voip_black));
        unUsedRemoteRenders.add(new RenderHolder(remoteRenderLayout6, 5, R.color.voip_black));
        unUsedRemoteRenders.add(new RenderHolder(remoteRenderLayout7, 6, R.color.voip_black));
        unUsedRemoteRenders.add(new RenderHolder(remoteRenderLayout8, 7, R.color.voip_black));
        unUsedRemoteRenders.add(new RenderHolder(remoteRenderLayout9, 8, R.color.voip_black));
    }

    /**
     * Chooses one of three cases: no user yet, a new user while a slot is free, or a user already
     * shown who gets a new view. A new user arriving when all nine slots are taken matches none of
     * them and is ignored.
     */
    public void setVideoView(String userId, VoipVideoView renderView, long mask) {
        if (connetedRemoteRenders.size() == 0) {
            RenderHolder remoteRenderHolder = unUsedRemoteRenders.get(0);
            remoteRenderHolder.voipVideoView = renderView;
            // The first user placed is recorded as creatorId; slots for this id never get a kick
            // button.
            this.creatorId = userId;
            remoteRenderHolder.init(mask, userId);
            remoteRenderHolder.voipVideoView.setOnClickListener(new RemoteRenderClickListener(remoteRenderHolder));
            connetedRemoteRenders.put(userId, remoteRenderHolder);

            unUsedRemoteRenders.remove(0);
            remoteRenderHolder.voipVideoView.setZOrderMediaOverlay(false);
            selectedRender = remoteRenderHolder;
            holderBigContainer.addView(remoteRenderHolder,
                    screenWidth, screenHeight);
            toggleTips();
            return;
        }

        // A new user is appended at the end of the strip, in the lowest free slot.
        if (unUsedRemoteRenders.size() != 0 && connetedRemoteRenders != null && !connetedRemoteRenders.containsKey(userId)) {
            RenderHolder remoteRenderHolder = unUsedRemoteRenders.get(0);
            remoteRenderHolder.voipVideoView = renderView;
            remoteRenderHolder.init(mask, userId);
            remoteRenderHolder.voipVideoView.setOnClickListener(new RemoteRenderClickListener(remoteRenderHolder));
            connetedRemoteRenders.put(userId, remoteRenderHolder);
            positionRenders.add(remoteRenderHolder);
            unUsedRemoteRenders.remove(0);
            remoteRenderHolder.voipVideoView.setZOrderMediaOverlay(true);
            holderContainer.addView(remoteRenderHolder.containerLayout, remoteLayoutParams);

            toggleTips();
            return;
        }

        // Same user with a new view: release empties the container, so init sees no children and
        // re-adds the new view (and kick button). init(userId) keeps the last talk type.
        if (connetedRemoteRenders != null && connetedRemoteRenders.containsKey(userId)) {
            RenderHolder remoteRenderHolder = connetedRemoteRenders.get(userId);
            remoteRenderHolder.release();
            remoteRenderHolder.voipVideoView = renderView;
            remoteRenderHolder.init(userId);
            remoteRenderHolder.voipVideoView.setOnClickListener(new RemoteRenderClickListener(remoteRenderHolder));
            // Only the full-screen view stays out of the overlay layer.
            remoteRenderHolder.voipVideoView.setZOrderMediaOverlay(remoteRenderHolder != selectedRender);
        }
    }

    /**
     * Unknown user ids are ignored. The freed slot goes back to the pool, and the layout is
     * repaired if that user was full screen.
     */
    public void removeVideoView(String userId) {

        if (connetedRemoteRenders.containsKey(userId)) {
            RenderHolder disconnectedRenderHolder = connetedRemoteRenders.get(userId);
            disconnectedRenderHolder.release();
            disconnectedRenderHolder = connetedRemoteRenders.remove(userId);
            // insert before the first unused holder with a higher z-index, otherwise at the front
            int position = 0;
            // Example: with pool targetZindex [3, 5], a freed slot 4 lands at index 1, giving [3,
            // 4, 5]; a freed slot 6 finds nothing higher and goes to index 0, giving [6, 3, 5].
            for (int i = 0; i < unUsedRemoteRenders.size(); i++) {
                RenderHolder remoteRenderHolder2 = unUsedRemoteRenders.get(i);
                if (disconnectedRenderHolder.targetZindex < remoteRenderHolder2.targetZindex) {
                    position = i;
                    break;
                }
            }

            unUsedRemoteRenders.add(position, disconnectedRenderHolder);

            // The removed user was full screen, so another remaining user is promoted from the
            // strip to full screen.
            if (selectedRender == disconnectedRenderHolder) {
                if (connetedRemoteRenders.size() != 0) {
                    // Takes the first entry in the ConcurrentHashMap's iteration order, which does
                    // not follow the order users joined.
                    Iterator<Map.Entry<String, RenderHolder>> iterator = connetedRemoteRenders.entrySet().iterator();
                    if (iterator.hasNext()) {
                        RenderHolder renderHolder = iterator.next().getValue();
                        holderContainer.removeView(renderHolder.containerLayout);
                        holderBigContainer.addView(renderHolder, screenWidth,
                                screenHeight);
                        selectedRender = renderHolder;
                        positionRenders.remove(renderHolder);
                    }
                }

                // Only now is the released container taken out of the big container, after any
                // replacement has been added to it.
                holderBigContainer.removeView(disconnectedRenderHolder.containerLayout);
            } else {
                holderContainer.removeView(disconnectedRenderHolder.containerLayout);
                positionRenders.remove(disconnectedRenderHolder);
            }

            // If no user remained, selectedRender still points at the released holder here.
            selectedRender.voipVideoView.setZOrderMediaOverlay(false);
            refreshViews();
        }
    }

    /**
     * Marks every tile as an overlay again and asks it to lay out, then updates the waiting tip.
     */
    public void refreshViews() {
        for (int i = 0; i < positionRenders.size(); i++) {
            RenderHolder remoteRenderHolder = positionRenders.get(i);
            remoteRenderHolder.voipVideoView.setZOrderMediaOverlay(true);
            remoteRenderHolder.voipVideoView.requestLayout();
        }

        toggleTips();
    }

    /**
     * For a non-observer the tip shows while exactly one entry is in the map; for an observer it
     * shows while the map is empty. Otherwise it is hidden.
     */
    private void toggleTips() {
        int userinRoom = 0;
        if (!isObserver) {
            userinRoom = 1;
        }

        if (connetedRemoteRenders.size() == userinRoom) {
            ((CallActivity) context).setWaitingTipsVisiable(true);
        } else {
            ((CallActivity) context).setWaitingTipsVisiable(false);
        }
    }

    /**
     * Returns early when the big container is already in the wanted state. Hiding uses INVISIBLE,
     * so the container keeps its layout space.
     */
    public void toggleLocalView(boolean visiable) {
        boolean isVisiable = holderBigContainer.getVisibility() == View.VISIBLE;
        if (visiable == isVisiable) return;

        if (visiable) {
            holderBigContainer.setVisibility(View.VISIBLE);
        } else {
            holderBigContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the same threshold as toggleTips (1 for a non-observer, 0 for an observer), but is true
     * only when the count is above it.
     */
    public boolean hasConnectedUser() {
        int userInRoom = 0;
        if (!isObserver) {
            userInRoom = 1;
        }
        return connetedRemoteRenders.size() > userInRoom;
    }

    /**
     * Re-runs init with the new type. The container already has children, so only the cover image
     * is added or removed. Unknown user ids are ignored.
     */
    public void updateTalkType(String userId, long talkType) {
        if(connetedRemoteRenders.containsKey(userId))
        {
            RenderHolder renderHolder = connetedRemoteRenders.get(userId);
            renderHolder.init(talkType, userId);
        }
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * One screen slot: its container, its place in the free-slot order, the video view currently
     * shown, and cover and kick views drawn over it.
     */
    class RenderHolder {
        RelativeLayout containerLayout;
        int targetZindex;
        VoipVideoView voipVideoView;
        private long talkType;
        private ImageView coverView;
        private TextView coverKickView;
        int bgColor;
        {
            talkType = 1;
        }

        RenderHolder(RelativeLayout containerLayout, int targetZindex, int color) {
            this.containerLayout = containerLayout;
            this.targetZindex = targetZindex;
            this.bgColor = color;
        }

        /**
         * The cover image is built once per holder and reused. removeCoverView runs first, because
         * adding a view that already has a parent throws IllegalStateException.
         */
        public void setCoverView(final String userId) {
            if(coverView == null)
            {
                coverView = new ImageView(context);
                coverView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                coverView.setBackgroundColor(context.getResources().getColor(bgColor));
                coverView.setImageResource(R.drawable.phone_360x_white);
                coverView.setPadding(dip2px(context,15),dip2px(context,15),dip2px(context,15),dip2px(context,15));
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            removeCoverView();
            containerLayout.addView(coverView, params);
            // A kick button is added only when the local side is the room creator and this slot's
            // user differs from creatorId. coverKickView keeps the latest one so removeCoverView
            // can take it off.
            if(VoipManager.getInstance().isRoomCreator() && !TextUtils.equals(userId, creatorId))
            {
                TextView removeTxtView = new TextView(context);
                removeTxtView.setBackgroundResource(R.drawable.icon_kick_user);
                RelativeLayout.LayoutParams removeTxtParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                removeTxtParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                removeTxtParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                removeTxtParams.rightMargin=0;
                removeTxtParams.topMargin=0;
                removeTxtView.setLayoutParams(removeTxtParams);
                containerLayout.addView(removeTxtView);
                coverKickView = removeTxtView;
                removeTxtView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends a kick message for this room and user, using the namespace and
                        // send URL from the VoIP config.
                        MessageUtil.sendKickResp(VoipManager.getInstance().getVoipConfig().clientNameSpace, roomId, userId, VoipManager.getInstance().getVoipConfig().sendUrl);
                    }
                });
            }
        }

        /**
         * Takes off the cover image and the kick button last recorded by setCoverView; the video
         * view stays.
         */
        public void removeCoverView(){
            containerLayout.removeView(coverView);
            containerLayout.removeView(coverKickView);
        }

        /**
         * The video view and a kick button are added only when the container is empty, that is, on
         * first use or after release. This keeps repeated calls from stacking duplicates.
         */
        public void init(long talkType, final String userId) {
            this.talkType = talkType;
            if (containerLayout.getChildCount() == 0) {
                containerLayout.addView(voipVideoView);
                if(VoipManager.getInstance().isRoomCreator() && !TextUtils.equals(userId, creatorId))
                {
                    TextView removeTxtView = new TextView(context);
                    removeTxtView.setBackgroundResource(R.drawable.icon_kick_user);
                    RelativeLayout.LayoutParams removeTxtParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    removeTxtParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    removeTxtParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    removeTxtParams.rightMargin=0;
                    removeTxtParams.topMargin=0;
                    removeTxtView.setLayoutParams(removeTxtParams);
                    containerLayout.addView(removeTxtView);
                    removeTxtView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MessageUtil.sendKickResp(VoipManager.getInstance().getVoipConfig().clientNameSpace, roomId, userId, VoipManager.getInstance().getVoipConfig().sendUrl);
                        }
                    });
                }
            }
            // talk type 0 shows the cover image instead of the video
            if (talkType == 0L) {
                setCoverView(userId);
            } else {
                // Any non-zero talk type shows the video by removing the cover.
                removeCoverView();
            }
        }

        /**
         * Reuses the stored talk type, which is 1 until a typed init sets it.
         */
        public void init(final String userId) {
            init(talkType, userId);
        }

        /**
         * Removes every child, including the video, cover and kick views. The coverView field
         * survives, so a later setCoverView re-adds the same image.
         */
        public void release() {
            if (this.containerLayout != null) {
                this.containerLayout.requestLayout();
                this.containerLayout.removeAllViews();
            }

        }
    }

    /**
     * Bound to one holder and set on its video view, so a tap on that view runs touchRender for
     * that holder.
     */
    private class RemoteRenderClickListener implements View.OnClickListener {
        private RenderHolder renderHolder;

        public RemoteRenderClickListener(RenderHolder renderHolder) {
            this.renderHolder = renderHolder;
        }

        @Override
        public void onClick(View v) {
            touchRender(renderHolder);
        }
    }
}
