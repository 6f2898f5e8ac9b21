/*
 * Feeds a RecyclerView with cards for a list of image paths, or one placeholder row when the list
 * is empty. The item count, view type, view creation and binding all branch on items.size() == 0,
 * so the placeholder count of 1 always meets the placeholder view type. Each image card loads its
 * file through Glide, and ImageViewHolder wires its open, share and delete buttons. Deletion
 * removes entries from the shared list and notifies the adapter, then calls listener.onListEmpty
 * when the last one goes.
 */
package meltarel.doubletaps;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    Context context;
    /**
     * getItemViewType returns this value for every row of a non-empty list, and onCreateViewHolder
     * inflates image_card for it.
     */
    int viewTypeImage = 1;
    int viewTypeNoImage = 0;
    /**
     * The same list object passed to the constructor, not a copy, so removals in onDeleteClick
     * also change the caller's list.
     */
    ArrayList<ImageItem> items;
    private LayoutInflater inflater;

    private final ImageActionListener listener;

    public ImageAdapter(Context c, ArrayList<ImageItem> items, ImageActionListener listener) {
        DoubleTapHelper.log("viewAdapter");
        inflater = LayoutInflater.from(c);
        this.context = c;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        DoubleTapHelper.log("itemcount=" + items.size());
        // An empty list still shows one "no image" placeholder item
        if (items.size() == 0) {
            return 1;
        }

        return items.size();
    }

    /**
     * Must agree with getItemCount(): when empty, the single row is the placeholder type 0, and otherwise
     * every row is type 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.size() == 0) {
            DoubleTapHelper.log("getItemViewType=" + this.viewTypeNoImage);
            return this.viewTypeNoImage;
        } else {
            DoubleTapHelper.log("getItemViewType=" + this.viewTypeImage);
            return this.viewTypeImage;
        }
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        if (items.size() == 0) {
            DoubleTapHelper.log("onBindViewHolder size 0 returning");
            return;
        }
        // position indexes items directly, which works because getItemCount equals items.size()
        // whenever the list is non-empty.
        ImageItem item = items.get(position);
        DoubleTapHelper.log("onbindview holder");
        DoubleTapHelper.log("onbindview holder=" + item.getPath());

        // context must be a MainActivity for this cast. The stored path is turned into a file Uri
        // and handed to GlideRequests.loadUri, which loads it into the card's ImageView.
        ImageLoaders.requestManagerFor((MainActivity) context)
                .loadUri(Uri.fromFile(
                        new File(item.getPath())
                ))
                .into(holder.image);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DoubleTapHelper.log("oncreate view");
        View holder = null;
        int itemCount = getItemCount();
        // Any other viewType, which from getItemViewType can only be viewTypeNoImage (0), gets the
        // placeholder layout.
        if (viewType == viewTypeImage) {
            holder = inflater.inflate(R.layout.image_card, parent, false);
        } else {
            holder = inflater.inflate(R.layout.no_image_available, parent, false);
        }
        return new ImageViewHolder(holder, itemCount);
    }

    /**
     * Host callbacks: onImageOpen is used when the image viewer preference is off, and onListEmpty
     * after the last item is deleted.
     */
    public interface ImageActionListener {
        void onImageOpen(Uri uri);

        void onListEmpty();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ImageButton shareButton, deleteButton;

        public ImageViewHolder(final View itemView, int itemCount) {
            super(itemView);
            DoubleTapHelper.log("my view holder");
            // The test is on the list at construction time, not on the view type. For an empty
            // list the lookups and click listeners are skipped, so image and both buttons stay
            // null.
            if (items.size() == 0) {
                return;
            }

            CardView cv;
            cv = itemView.findViewById(R.id.card_view_image);

            image = itemView.findViewById(R.id.image_view_card);
            image.setOnClickListener(this::onImageClick);

            shareButton = itemView.findViewById(R.id.card_share_btn);
            shareButton.setOnClickListener(this::onShareClick);

            deleteButton = itemView.findViewById(R.id.card_del_btn);
            deleteButton.setOnClickListener(this::onDeleteClick);
        }
        private void onImageClick(View v) {
            // Checked again at click time because the list may have emptied since this holder was
            // built.
            if (items.size() == 0) {
                Toast.makeText(context, "Please refresh the app.", Toast.LENGTH_SHORT).show();
                return;
            }

            // The "image_viewer_pref" flag picks between DoubleTapHelper.viewImage and the listener's own
            // viewer.
            if (DoubleTapHelper.loadFlag(context, "image_viewer_pref")) {
                // The path is parsed with Uri.parse here, whereas onBindViewHolder builds a file
                // Uri from the same path with Uri.fromFile.
                DoubleTapHelper.viewImage(context, Uri.parse(items.get(getAdapterPosition()).getPath()));
            } else {
                listener.onImageOpen(Uri.parse(items.get(getAdapterPosition()).getPath()));
            }
        }
        private void onShareClick(View v) {
            if (items.size() == 0) {
                Toast.makeText(context, "Please refresh the app.", Toast.LENGTH_SHORT).show();
                return;
            }
            DoubleTapHelper.shareImage(context, Uri.parse(items.get(getAdapterPosition()).getPath()));

        }
        private void onDeleteClick(View v) {
            if (items.size() == 0) {
                Toast.makeText(context, "There is nothing to display.\nPlease refresh the app.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The file is deleted before its list entry is removed. If deleteMediaImage throws,
            // the list is unchanged and the error is only logged.
            // Read once: after notifyItemRemoved this holder has no adapter position.
            int position = getAdapterPosition();
            try {
                DoubleTapHelper.deleteMediaImage(context, items.get(position).getPath());
                items.remove(position);
                ImageAdapter.this.notifyItemRemoved(position);
                // Marks rows from position on as changed so they are rebound with their new
                // positions; the count passed is the new size of the whole list.
                ImageAdapter.this.notifyItemRangeChanged(position,items.size());
                if (items.size() == 0) {
                    // Reached only when this delete removed the last item; from then on
                    // getItemCount reports the single placeholder row.
                    listener.onListEmpty();
                }
            } catch (Exception e) {
                // An index outside the list from get or remove also lands here, and nothing is
                // shown to the user.
                DoubleTapHelper.log("array index out of bound came" + e.getMessage());
            }
        }
    }
}
