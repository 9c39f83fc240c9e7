/*
 * Shows a list of Panorama2 records grouped under day headings, newest first, and lets the user
 * browse them or pick several for deletion or download. Incoming lists are sorted and flattened by
 * panoramas2ItemDatas into ItemData rows, which are either headings or panorama rows.
 * getItemViewType then picks one of four layouts per row: the local layout when the record's file
 * exists, otherwise a theta or xhw layout by the record's type. The current mode and the ordered
 * selected list are read by every panorama row, whose click handlers either forward to
 * OnItemClickListener in browse mode or toggle membership in selected and rebind everything.
 * removeData and updateData edit the flattened list in place with per-row notifications, and
 * removeData finishes by dropping headings left with no rows.
 */
package com.drarenia.library.kkcamera.ui.management;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.drarenia.library.kkcamera.CameraModuleInstaller;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.BaseBean;
import com.drarenia.library.kkcamera.entity.Panorama2;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraAlbumManagementRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Source-retained IntDef, so it only lets lint check that values passed where it is applied are
   * BROWSE, DOWNLOAD or DELETE.
   */
  @Retention(RetentionPolicy.SOURCE)
  @IntDef({BROWSE, DOWNLOAD, DELETE})
  public @interface Mode {

  }

  /**
   * Interaction modes. The three values are disjoint from each other but overlap numerically with
   * the view-type constants below.
   */
  public static final int BROWSE = 0;
  public static final int DOWNLOAD = 1;
  public static final int DELETE = 2;
  /**
   * View types returned by getItemViewType. TITLE must stay equal to ItemData.ITEM_TITLE, because
   * getItemViewType compares an ItemData type against TITLE directly.
   */
  public static final int TITLE = 0;
  public static final int PANORAMA = 1;
  public static final int THETA_PATCH = 2;
  public static final int XHW_PATCH = 3;
  /**
   * Created lazily from the first parent's context in onCreateViewHolder and reused for later
   * rows.
   */
  private LayoutInflater inflater;
  /**
   * Flattened rows (headings and panoramas). Stays null after the no-arg constructor or a null
   * list, which getItemCount reports as zero rows.
   */
  private List<ItemData> itemDatas;
  //  选中
  private List<Panorama2> selected = new ArrayList<>();
  /**
   * Selected panoramas in tap order. A row's position in this list plus one is the number shown on
   * its check badge.
   */
  private int mode = BROWSE;
  private OnItemClickListener onItemClickListener;

  /**
   * Leaves itemDatas null; rows appear only after setNewData.
   */
  public CameraAlbumManagementRecyclerAdapter() {
  }

  public CameraAlbumManagementRecyclerAdapter(List<Panorama2> panoramas) {
    itemDatas = panoramas2ItemDatas(panoramas);
  }

  @Override
  public int getItemCount() {
    return itemDatas == null ? 0 : itemDatas.size();
  }

  @Override
  public int getItemViewType(int position) {
    // Touches the file system on each call: a record whose path exists locally always gets the
    // PANORAMA layout, whatever its type. Unknown types with no local file also fall back to
    // PANORAMA.
    ItemData data = itemDatas.get(position);
    if (data.type == TITLE) {
      return TITLE;
    }
    Panorama2 panorama2 = data.panorama;
    if (FileUtils.isFileExists(panorama2.getPath())) {
      return PANORAMA;
    } else if ("theta".equals(panorama2.getType())) {
      return THETA_PATCH;
    } else if ("xhw".equals(panorama2.getType())) {
      return XHW_PATCH;
    }
    return PANORAMA;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Holders are split by view type, so each layout below has its own holder class whose fields
    // onBindViewHolder can rely on.
    if (inflater == null) {
      inflater = LayoutInflater.from(parent.getContext());
    }
    if (viewType == TITLE) {
      View view =
          inflater.inflate(R.layout.kkcamera_item_recycler_camera_album_management_title, parent, false);
      return new TitleViewHolder(view);
    } else if (viewType == THETA_PATCH) {
      View view =
          inflater.inflate(R.layout.kkcamera_item_recycler_camera_album_management_theta_patch, parent, false);
      return new ThetaPatchViewHolder(view);
    } else if (viewType == XHW_PATCH) {
      View view =
          inflater.inflate(R.layout.kkcamera_item_recycler_camera_album_management_xhw_patch, parent, false);
      return new XhwPatchViewHolder(view);
    }
    View view =
        inflater.inflate(R.layout.kkcamera_item_recycler_camera_album_management_panorama, parent, false);
    return new PanoramaViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    ItemData data = itemDatas.get(position);
    // Dispatches on holder class rather than view type; the PANORAMA fallback from getItemViewType
    // also lands in this branch.
    if (holder instanceof TitleViewHolder) {
      TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
      titleViewHolder.titleTextView.setText(data.title);
    } else if (holder instanceof PanoramaViewHolder) {
      PanoramaViewHolder panoramaViewHolder = (PanoramaViewHolder) holder;
      Panorama2 panorama = data.panorama;
      // In DOWNLOAD mode a tap on a local panorama does nothing, since only BROWSE and DELETE are
      // handled here.
      panoramaViewHolder.photoImageView.setOnClickListener(v -> {
        if (mode == BROWSE) {
          if (onItemClickListener != null) {
            onItemClickListener.onPanoramaClick(panoramaViewHolder.photoImageView, panorama);
          }
        } else if (mode == DELETE) {
          if (selected.contains(panorama)) {
            selected.remove(panorama);
          } else {
            selected.add(panorama);
          }

          // A full rebind is needed, not just this row, because removing one selection shifts the
          // badge numbers of every later selection. Example: select A then B (badges 1, 2),
          // deselect A, and B becomes 1.
          notifyDataSetChanged();
        }
      });

      // Loads from the local path with a centre crop and 3dp rounded corners.
      Glide.with(panoramaViewHolder.photoImageView).load(panorama.getPath()).apply(
          new RequestOptions()
              .transform(new CenterCrop(), new RoundedCorners(SizeUtils.dp2px(3))))
          .into(panoramaViewHolder.photoImageView);

      panoramaViewHolder.nameTextView.setText(panorama.getScene());

      // Local panoramas show a badge only in DELETE mode; in DOWNLOAD mode they are dimmed below
      // to half opacity instead.
      if (mode == DELETE) {
        panoramaViewHolder.checkTextView.setVisibility(View.VISIBLE);
        // Example: with selected [X, Y], binding Y gives indexOf 1, so the badge reads "2" and is
        // drawn selected.
        int indexOf = selected.indexOf(panorama);
        if (indexOf >= 0) {
          panoramaViewHolder.checkTextView.setSelected(true);
          panoramaViewHolder.checkTextView.setText(indexOf + 1 + "");
        } else {
          panoramaViewHolder.checkTextView.setSelected(false);
          panoramaViewHolder.checkTextView.setText("");
        }
      } else {
        panoramaViewHolder.checkTextView.setVisibility(View.GONE);
      }

      if (mode == DOWNLOAD) {
        panoramaViewHolder.containerConstraintLayout.setAlpha(0.5f);
      } else {
        panoramaViewHolder.containerConstraintLayout.setAlpha(1f);
      }

    } else if (holder instanceof ThetaPatchViewHolder) {
      ThetaPatchViewHolder thetaPatchViewHolder = (ThetaPatchViewHolder) holder;
      Panorama2 panorama = data.panorama;
      // Unlike local panoramas, theta rows can be selected in both DELETE and DOWNLOAD modes.
      thetaPatchViewHolder.photoImageView.setOnClickListener(v -> {
        if (mode == BROWSE) {
          if (onItemClickListener != null) {
            onItemClickListener.onThetaPatchClick(panorama);
          }
        } else if (mode == DELETE || mode == DOWNLOAD) {
          if (selected.contains(panorama)) {
            selected.remove(panorama);
          } else {
            selected.add(panorama);
          }

          notifyDataSetChanged();
        }
      });

      // Loads the record's name with a thumbnail query suffix, not its local path, since this
      // branch is reached only when the local file is missing.
      Glide.with(thetaPatchViewHolder.photoImageView).load(panorama.getName() + "?type=thumb")
          .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(SizeUtils.dp2px(3))))
          .into(thetaPatchViewHolder.photoImageView);

      thetaPatchViewHolder.nameTextView.setText(panorama.getScene());

      if (mode == DELETE || mode == DOWNLOAD) {
        thetaPatchViewHolder.checkTextView.setVisibility(View.VISIBLE);
        int indexOf = selected.indexOf(panorama);
        if (indexOf >= 0) {
          thetaPatchViewHolder.checkTextView.setSelected(true);
          thetaPatchViewHolder.checkTextView.setText(indexOf + 1 + "");
        } else {
          thetaPatchViewHolder.checkTextView.setSelected(false);
          thetaPatchViewHolder.checkTextView.setText("");
        }
      } else {
        thetaPatchViewHolder.checkTextView.setVisibility(View.GONE);
      }
    } else if (holder instanceof XhwPatchViewHolder) {
      XhwPatchViewHolder xhwPatchViewHolder = (XhwPatchViewHolder) holder;
      Panorama2 panorama = data.panorama;
      // The click target is the whole strip of images rather than a single ImageView.
      xhwPatchViewHolder.photoLinearLayout.setOnClickListener(v -> {
        if (mode == BROWSE) {
          if (onItemClickListener != null) {
            onItemClickListener.onXhwPatchClick(panorama);
          }
        } else if (mode == DELETE || mode == DOWNLOAD) {
          if (selected.contains(panorama)) {
            selected.remove(panorama);
          } else {
            selected.add(panorama);
          }

          notifyDataSetChanged();
        }
      });

      // Holders are recycled, so images from a previously bound record must be cleared before
      // adding this record's files.
      xhwPatchViewHolder.photoLinearLayout.removeAllViews();
      // Each xhw record is a directory named after the record under the module's xhw panorama
      // folder, holding its photos.
      File file = new File(CameraModuleInstaller.xhwPanoramaDir, panorama.getName());
      if (file.isDirectory() && file.exists()) {
        // listFiles returns null if the directory cannot be read, which leaves the strip empty.
        File[] files = file.listFiles();
        if (files != null) {
          for (int i = 0; i < files.length; i++) {
            File photoFile = files[i];
            // Width 0 with weight 1 makes every photo share the row equally. Example: three files
            // each take a third of the width.
            ImageView imageView = new ImageView(xhwPatchViewHolder.photoLinearLayout.getContext());
            imageView.setLayoutParams(
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            xhwPatchViewHolder.photoLinearLayout.addView(imageView);
            Glide.with(imageView).load(photoFile).apply(
                new RequestOptions()
                    .transform(new CenterCrop(), new RoundedCorners(SizeUtils.dp2px(3))))
                .into(imageView);
          }
        }
      }

      // An empty strip (missing directory, unreadable or no files) shows the error drawable;
      // resource 0 clears any background left over from an earlier bind.
      xhwPatchViewHolder.photoLinearLayout.setBackgroundResource(
          xhwPatchViewHolder.photoLinearLayout.getChildCount() == 0 ? R.drawable.kkcamera_ic_photo_error
              : 0);

      xhwPatchViewHolder.nameTextView.setText(panorama.getScene());

      if (mode == DELETE || mode == DOWNLOAD) {
        xhwPatchViewHolder.checkTextView.setVisibility(View.VISIBLE);
        int indexOf = selected.indexOf(panorama);
        if (indexOf >= 0) {
          xhwPatchViewHolder.checkTextView.setSelected(true);
          xhwPatchViewHolder.checkTextView.setText(indexOf + 1 + "");
        } else {
          xhwPatchViewHolder.checkTextView.setSelected(false);
          xhwPatchViewHolder.checkTextView.setText("");
        }
      } else {
        xhwPatchViewHolder.checkTextView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Switching to a different mode discards the selection, while setting the same mode again keeps
   * it. Every row is rebound so badges, dimming and click behaviour follow the new mode.
   */
  public void setMode(int mode) {
    if (this.mode != mode) {
      selected.clear();
    }

    this.mode = mode;

    notifyDataSetChanged();
  }

  public int getMode() {
    return mode;
  }

  /**
   * Returns the live row list, not a copy.
   */
  public List<ItemData> getData() {
    return itemDatas;
  }

  /**
   * Returns the live selection list in tap order. Changes made by the caller show up on the next
   * rebind.
   */
  public List<Panorama2> getSelected() {
    return selected;
  }

  /**
   * Rebuilds all rows, so headings are recomputed and the selection is kept as it is.
   */
  public void setNewData(List<Panorama2> panoramas) {
    itemDatas = panoramas2ItemDatas(panoramas);
    notifyDataSetChanged();
  }

  /**
   * Sorts the caller's list in place. Example: times 300, 100, 200 become 300, 200, 100.
   */
  private List<ItemData> panoramas2ItemDatas(List<Panorama2> panoramas) {
    if (panoramas == null) {
      return null;
    }

    String lastTitle = null;
    List<ItemData> itemDatas = new ArrayList<>();
    // Descending by time; equal times compare as 0, so time-0 records end up after all positive
    // times.
    Collections.sort(panoramas, (o1, o2) -> o1.getTime() < o2.getTime() ? 1
        : o1.getTime() == o2.getTime() ? 0 : -1);
    for (Panorama2 panorama : panoramas) {
      String title;
      // Time 0 means unknown and gets a fixed heading instead of a formatted date.
      if (panorama.getTime() == 0) {
        title = "未知时间";
      } else {
        title = TimeUtils.millis2String(panorama.getTime(), "yyyy年MM月dd日");
      }

      // A heading is emitted only when the day text changes; the list is sorted first so that
      // same-day records sit together and each day gets one heading.
      if (!TextUtils.equals(title, lastTitle)) {
        itemDatas.add(new ItemData(ItemData.ITEM_TITLE, title));
        lastTitle = title;
      }

      itemDatas.add(new ItemData(ItemData.ITEM_PANORAMA, panorama));
    }

    return itemDatas;
  }

  /**
   * Linear scan using Panorama2.equals, so the match need not be the same instance. Heading rows
   * are skipped.
   */
  private int indexOf(List<ItemData> itemDatas, Panorama2 panorama) {
    if (itemDatas == null || panorama == null) {
      return -1;
    }

    for (int i = 0; i < itemDatas.size(); i++) {
      ItemData data = itemDatas.get(i);
      if (data.type == ItemData.ITEM_PANORAMA && panorama.equals(data.panorama)) {
        return i;
      }
    }

    return -1;
  }

  // Removes titles that are followed by another title or by nothing
  private void removeTitleIfEmpty() {
    if (itemDatas == null || itemDatas.isEmpty()) {
      return;
    }

    // nextIsTitle means the entry after index i is a heading or does not exist. So a heading is
    // removed when nothing real follows it.
    boolean nextIsTitle = itemDatas.get(itemDatas.size() - 1).type == ItemData.ITEM_TITLE;
    // Walks backwards so that removing index i never shifts the unvisited lower indices. Example:
    // [T1, P1, T2, T3, P2] loses T2 and becomes [T1, P1, T3, P2].
    for (int i = itemDatas.size() - 1; i >= 0; i--) {
      boolean isTitle = itemDatas.get(i).type == ItemData.ITEM_TITLE;
      if (nextIsTitle && isTitle) {
        itemDatas.remove(i);
        notifyItemRemoved(i);
      }
      nextIsTitle = isTitle;
    }
  }

  /**
   * Each removed row gets its own notifyItemRemoved with its index at that moment, so the
   * animations stay in step with the shrinking list.
   */
  public void removeData(List<Panorama2> panoramas) {
    if (itemDatas == null) {
      return;
    }

    for (Panorama2 panorama : panoramas) {
      int indexOf = indexOf(itemDatas, panorama);
      if (indexOf >= 0) {
        itemDatas.remove(indexOf);
        notifyItemRemoved(indexOf);
      }
    }

    // Runs after all removals, because a heading is empty only once every record under it is gone.
    removeTitleIfEmpty();
  }

  /**
   * 更新文件项
   */
  public void updateData(Panorama2 panorama) {
    if (itemDatas == null) {
      return;
    }

    // Only the first equal panorama row is replaced; a record not present is ignored.
    int indexOf = indexOf(itemDatas, panorama);
    if (indexOf == -1) {
      return;
    }
    // The row keeps its position and heading even if the record's time has changed; only
    // setNewData re-sorts and regroups.
    itemDatas.set(indexOf, new ItemData(ItemData.ITEM_PANORAMA, panorama));
    notifyItemChanged(indexOf);
  }

  /**
   * Applies the single-record update to each entry in turn, with one change notification per row
   * found.
   */
  public void updateData(List<Panorama2> panoramas) {
    for (Panorama2 panorama : panoramas) {
      updateData(panorama);
    }
  }

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  /**
   * Browse-mode tap callbacks, one per row kind. Only the local panorama callback gets the image
   * view that was tapped.
   */
  public interface OnItemClickListener {

    void onPanoramaClick(AppCompatImageView photoImageView, Panorama2 panorama);

    void onThetaPatchClick(Panorama2 panorama);

    void onXhwPatchClick(Panorama2 panorama);
  }

  /**
   * A row is either a heading (type ITEM_TITLE with title set) or a record (type ITEM_PANORAMA
   * with panorama set); the unused field stays null.
   */
  public class ItemData extends BaseBean {

    static final int ITEM_TITLE = 0;
    static final int ITEM_PANORAMA = 1;
    int type;
    String title;
    Panorama2 panorama;

    public ItemData(int type, String title) {
      this.type = type;
      this.title = title;
    }

    public ItemData(int type, Panorama2 panorama) {
      this.type = type;
      this.panorama = panorama;
    }
  }

  public class TitleViewHolder extends RecyclerView.ViewHolder {

    TextView titleTextView;

    public TitleViewHolder(@NonNull View itemView) {
      super(itemView);

      titleTextView = itemView.findViewById(R.id.title_textView);
    }
  }

  /**
   * containerConstraintLayout is held so the whole row can be dimmed in DOWNLOAD mode.
   */
  public class PanoramaViewHolder extends RecyclerView.ViewHolder {

    AppCompatImageView photoImageView;
    TextView nameTextView;
    TextView checkTextView;
    ConstraintLayout containerConstraintLayout;

    public PanoramaViewHolder(@NonNull View itemView) {
      super(itemView);

      containerConstraintLayout = itemView.findViewById(R.id.container_constraintLayout);
      photoImageView = itemView.findViewById(R.id.photo_imageView);
      nameTextView = itemView.findViewById(R.id.name_textView);
      checkTextView = itemView.findViewById(R.id.check_textView);
    }
  }

  public class ThetaPatchViewHolder extends RecyclerView.ViewHolder {

    AppCompatImageView photoImageView;
    TextView nameTextView;
    TextView checkTextView;

    public ThetaPatchViewHolder(@NonNull View itemView) {
      super(itemView);

      photoImageView = itemView.findViewById(R.id.photo_imageView);
      nameTextView = itemView.findViewById(R.id.name_textView);
      checkTextView = itemView.findViewById(R.id.check_textView);
    }
  }

  /**
   * photoLinearLayout is filled at bind time with one ImageView per file in the record's
   * directory.
   */
  public class XhwPatchViewHolder extends RecyclerView.ViewHolder {

    LinearLayout photoLinearLayout;
    TextView nameTextView;
    TextView checkTextView;

    public XhwPatchViewHolder(@NonNull View itemView) {
      super(itemView);

      photoLinearLayout = itemView.findViewById(R.id.photo_linearLayout);
      nameTextView = itemView.findViewById(R.id.name_textView);
      checkTextView = itemView.findViewById(R.id.check_textView);
    }
  }

}
