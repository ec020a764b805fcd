/*
 * Connects a MusicCommentActivity to its layout. bind looks up seven views by id, stores each in
 * the matching field, then attaches click listeners to the back and send views, and both listeners
 * forward to the activity's click method. unbind later clears the seven fields. bind must run
 * after the activity's content view is set, because every lookup reads views from source.
 */
package cn.evrivo.tianfutv.module.music.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.module.mainpage.widget.MySwipyRefreshLayout;

public class MusicCommentActivity$$ViewBinder<T extends cn.evrivo.tianfutv.module.music.activity.MusicCommentActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent; the quoted text
    // names the field or method for that failure message.
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    // castView converts the found View to the field's declared type, so a layout view of a
    // different class fails here rather than later.
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.swipe_refresh, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.pic, "field 'mPicIv'");
    target.mPicIv = finder.castView(view, R.id.pic, "field 'mPicIv'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mContent = finder.castView(view, R.id.content, "field 'mContent'");
    view = finder.findRequiredView(source, R.id.album_details, "field 'mAlbumDetails'");
    target.mAlbumDetails = finder.castView(view, R.id.album_details, "field 'mAlbumDetails'");
    view = finder.findRequiredView(source, R.id.edit_text, "field 'mEditText'");
    target.mEditText = finder.castView(view, R.id.edit_text, "field 'mEditText'");
    view = finder.findRequiredView(source, R.id.back, "method 'click'");
    // Both listeners call the same click method, which tells back from send by the view id.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.send, "method 'click'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.click(p0);
      }
    });
  }

  /**
   * Only the view fields are cleared; the listeners set in bind stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.mListView = null;
    target.mRefreshLayout = null;
    target.mPicIv = null;
    target.mTitle = null;
    target.mContent = null;
    target.mAlbumDetails = null;
    target.mEditText = null;
  }
}
