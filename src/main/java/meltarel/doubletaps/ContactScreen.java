/*
 * Shows three fixed contact cards, each an icon with a text label, in a three-column grid.
 * onCreate reads the labels from resources and calls refreshItems, which clears the list and
 * refills it on a single background thread. That thread then posts setupGrid to the main thread,
 * which builds the adapter over the same list. The adapter shows one placeholder view while the
 * list is empty and one card per item otherwise. Pressing back, choosing any toolbar item or
 * reaching onStop finishes the activity.
 */
package meltarel.doubletaps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContactScreen extends AppCompatActivity
{

   //This is the object that has all the text/icons
   private ContactAdapter adapter;
   //This will store all icons for the cards
   private int[] icons = new int[] { R.drawable.ic_money, R.drawable.ic_time, R.drawable.ic_ontime };

   private RecyclerView recyclerView;
   /**
    * Shared with the adapter by reference; filled on the executor thread before the adapter is
    * created.
    */
   private ArrayList<IndexedPath> items;
   /**
    * A single thread, so loads run one at a time in submission order.
    */
   private ExecutorService executor;
   /**
    * Bound to the main looper so work posted through it may touch views.
    */
   private Handler handler;


   /**
    * Read at the same index as icons, so it must be at least as long as icons and filled before
    * refreshItems runs.
    */
   private String[] labels = new String[3];


   private void setupGrid()


   {
      // Runs on the main thread once loadItems has added every item, so the adapter's first count
      // already includes them.
      recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
      adapter = new ContactAdapter(this, items);
      recyclerView.setAdapter(adapter);
   }

   private void loadItems()
   {

      // Runs on the executor thread, not the main thread.
      for (int i = 0; i < icons.length; i++)
      {
        items.add(new IndexedPath(icons[i], labels[i]));

      }

      // Views may only be changed on the main thread, so grid setup is posted rather than run
      // here.
      handler.post(() -> setupGrid());

   }

   @Override
   public void onBackPressed()
   {
      super.onBackPressed();

      finish();

   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      items = new ArrayList<>();
      executor = Executors.newSingleThreadExecutor();
      handler = new Handler(Looper.getMainLooper());
      setContentView(R.layout.activity_contact_screen);

      final Toolbar toolbar = findViewById(R.id.toolbar_contact);
      setSupportActionBar(toolbar);
      androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
      if (actionBar != null)
      {
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

      recyclerView = findViewById(R.id.recycler_view_contact);

      // Labels are set before refreshItems because loadItems reads them.
      labels[0] = getResources().getString(R.string.contact_money);
      labels[1] = getResources().getString(R.string.contact_time);
      labels[2] = getResources().getString(R.string.contact_on_time);

      refreshItems();


   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      // Any menu item, including the up arrow enabled in onCreate, closes the screen.
      finish();
      return super.onOptionsItemSelected(item);
   }

   @Override
   protected void onPause()
   {
      super.onPause();

   }

   @Override
   protected void onStop()
   {

      super.onStop();
      // Ends the screen once it is no longer visible, so coming back creates a new instance.
      if(!isFinishing())
      {
         finish();
      }

   }

   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      // Stops accepting tasks, though an already queued load still runs.
      executor.shutdown();
   }

   private void refreshItems()
   {
      // Cleared first so a repeated call does not add duplicate cards.
      items.clear();
      executor.execute(() -> loadItems());
   }

   //The object that performs the mapping of the icons to the text for the cards
   private class ContactAdapter extends RecyclerView.Adapter<ContactScreen.ContactAdapter.CardHolder>
   {

      /**
       * Matched in onCreateViewHolder to choose between the card and placeholder layouts.
       */
      int viewTypeCard = 1;
      int viewTypeEmpty = 0;
      private LayoutInflater inflater;
      ArrayList<IndexedPath> items;

      private ContactAdapter(Context context, ArrayList<IndexedPath> items)
      {
         DoubleTapHelper.log("viewAdapter");
         inflater = LayoutInflater.from(context);
         this.items = items;
      }

      @Override
      public int getItemCount()
      {
         DoubleTapHelper.log("itemcount=" + items.size());
         // An empty list still reports one row so the placeholder has a position to show in.
         if(items.size() == 0)
         {
            return 1;
         }
         return items.size();
      }

      @Override
      public int getItemViewType(final int position)
      {
         if(items.size() == 0)
         {
            DoubleTapHelper.log("getItemViewType=" + viewTypeEmpty);
            return viewTypeEmpty;
         }
         else
         {
            DoubleTapHelper.log("getItemViewType=" + viewTypeCard);
            return viewTypeCard;
         }
      }

      @Override
      public void onBindViewHolder(CardHolder holder, int position)
      {
         // The placeholder row has no item to bind.
         if(items.size() == 0)
         {
            DoubleTapHelper.log("onBindViewHolder size 0 returning");
            return;
         }
         IndexedPath current = items.get(position);
         DoubleTapHelper.log("onbindview holder");
         // IndexedPath's index is used as a drawable resource id and its path as the label text.
         holder.logo.setImageResource(current.getIndex());
         holder.text.setText(current.getPath());
      }

      @Override
      public CardHolder onCreateViewHolder(ViewGroup parent, int viewType)
      {
         DoubleTapHelper.log("oncreate view");
         View view;
         // Any view type other than viewTypeCard gets the placeholder layout.
         if(viewType == viewTypeCard)
         {
            view = inflater.inflate(R.layout.contact_card, parent, false);
         }
         else
         {
            view = inflater.inflate(R.layout.no_image_available, parent, false);
         }
         CardHolder holder = new CardHolder(view);
         return holder;
      }

      class CardHolder extends RecyclerView.ViewHolder
      {

         ImageView logo;
         TextView text;


         private CardHolder(View view)
         {
            super(view);

            DoubleTapHelper.log("my view holder");
            final CardView card_data = (CardView) view.findViewById(R.id.more_card_data);

            // findViewById returns null for ids that the inflated layout lacks. These fields are
            // only read in onBindViewHolder, which returns early when the list is empty.
            this.logo = view.findViewById(R.id.contact_card_logo);
            this.text = view.findViewById(R.id.contact_card_text);

         }
      }

   }
}
