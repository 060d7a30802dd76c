/*
 * Binds a mixed list with one row layout: a Shout item is drawn with its counts and picture, and
 * every other item is cast to Comment. Both kinds go through showWriter for the name and picture,
 * and shout-only views are hidden on comment rows because holders are reused between positions.
 */
package com.lanronia.cinta.shout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanronia.cinta.R;
import com.lanronia.cinta.profile.shout.Shout;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.ViewUtils;

import java.util.List;

/**
 * Shows the shout at index 0 and its comments after it, each with its writer, text and time.
 */
public class CommentRecyclerAdapter extends RecyclerView.Adapter<CommentRecyclerAdapter.CommentViewHolder> {

    private final Context context;
    /**
     * The caller's list itself is stored, not a copy, so changes made by the caller show once the
     * adapter is notified.
     */
    private final List<Object> items;

    public CommentRecyclerAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.comment_list_row_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof Shout) {
            showShout(holder, (Shout) item);
        } else {
            // Any item that is not a Shout is taken to be a Comment; anything else fails with
            // ClassCastException here.
            Comment comment = (Comment) item;
            // Shout rows may have shown these views in this holder before, so they are hidden for
            // every comment.
            holder.shoutImage.setVisibility(View.GONE);
            holder.counts.setVisibility(View.GONE);
            // The comment writer's email stands in as the user id, for the name fallback in
            // showWriter.
            showWriter(holder, comment.user.getEmail(), comment.user.getNickName(), comment.user.getPhotoToken());
            holder.text.setText(comment.commentMessage);
            holder.time.setText(TaskUtils.getTimeDifferenceFromNow(context, comment.commentTime));
        }
    }

    /**
     * The shout stays blank until its details are loaded (its post time is empty until then).
     */
    private void showShout(CommentViewHolder holder, Shout shout) {
        // Hidden first so a reused holder never keeps an earlier shout's picture; it is shown
        // again below only when a link exists.
        holder.shoutImage.setVisibility(View.GONE);
        if (TaskUtils.isEmpty(shout.getPostTime())) {
            // INVISIBLE keeps the row's space while its content stays blank.
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        // Needed because the same holder may have been made invisible for a shout that was not
        // loaded yet.
        holder.itemView.setVisibility(View.VISIBLE);
        showWriter(holder, shout.getUserId(), shout.getUser_nn(), shout.getUser_pp_token());
        holder.text.setText(shout.getText());
        holder.time.setText(TaskUtils.getTimeDifferenceFromNow(context, Long.parseLong(shout.getPostTime())));
        holder.counts.setVisibility(View.VISIBLE);
        // The three counts fill the shout_counts string in order: likes, hugs, then comments, e.g.
        // 3, 1 and 2.
        holder.counts.setText(context.getString(R.string.shout_counts, shout.getLikeCount(), shout.getHugCount(), shout.getCommentCount()));
        if (TaskUtils.isNotEmpty(shout.getImageURL())) {
            holder.shoutImage.setVisibility(View.VISIBLE);
            ViewUtils.displayImageUsingPicasso(context, shout.getImageURL(), holder.shoutImage);
        }
    }

    private void showWriter(CommentViewHolder holder, String userId, String nickName, String pictureToken) {
        // With no nickname, a name derived from the id is shown; a comment with an empty nickname
        // shows the name taken from its writer's email.
        holder.name.setText(TaskUtils.isEmpty(nickName) ? TaskUtils.getNameFromEmail(userId) : nickName);
        if (TaskUtils.isEmpty(pictureToken)) {
            holder.picture.setImageResource(R.drawable.profile_pic_round);
        } else {
            ViewUtils.loadProfilePicUsingPicasso(context, ServerRequestHandler.getPictureLink(pictureToken), holder.picture);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shout and its comments together, so a shout with two comments gives 3.
        return items.size();
    }

    static class CommentViewHolder extends RecyclerView.ViewHolder {
        ImageView picture, shoutImage;
        TextView name, text, time, counts;

        CommentViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.commentProfilePicture);
            name = (TextView) itemView.findViewById(R.id.commentUserName);
            text = (TextView) itemView.findViewById(R.id.commentText);
            time = (TextView) itemView.findViewById(R.id.commentTime);
            counts = (TextView) itemView.findViewById(R.id.commentShoutCounts);
            shoutImage = (ImageView) itemView.findViewById(R.id.commentShoutImage);
        }
    }
}
