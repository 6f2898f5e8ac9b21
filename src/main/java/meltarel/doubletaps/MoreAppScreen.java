/*
 * Shows a grid of cards, one for each entry in four parallel arrays of logos, titles, descriptions
 * and package names; tapping a card's logo opens the store page for that package. onCreate calls
 * refreshCards, which clears the list and fills it on a background executor, then posts the layout
 * manager and adapter setup to the main thread. The screen finishes itself on back, on any options
 * item and whenever it stops.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MoreAppScreen extends AppCompatActivity {
    /**
     * Shows one placeholder cell when the list is empty and one card per item otherwise;
     * getItemCount, getItemViewType and onBindViewHolder all check the size for this.
     */
    private class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {
        int VIEW_TYPE_CARD=1,VIEW_TYPE_EMPTY=0;
        ArrayList<AppItem> items;
        private LayoutInflater inflater;
        private CardAdapter(Context context, ArrayList<AppItem> items) {
            DoubleTapHelper.log("viewAdapter");
            inflater = LayoutInflater.from(context);
            this.items=items;
        }
        private void openApp(AppItem aitem,View v){
            DoubleTapHelper.openPlayStore(MoreAppScreen.this,aitem.getPackageName());
        }
        @Override
        public int getItemCount() {
            DoubleTapHelper.log("itemcount="+items.size());
            // Returns 1 for an empty list so the placeholder still gets a row: 0 items give 1 row,
            // 3 items give 3.
            if(items.size()==0)
                return 1;
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            if(items.size()==0) {
                DoubleTapHelper.log("getItemViewType="+VIEW_TYPE_EMPTY);
                return VIEW_TYPE_EMPTY;
            }
            DoubleTapHelper.log("getItemViewType="+VIEW_TYPE_CARD);
            return VIEW_TYPE_CARD;
        }

        @Override
        public void onBindViewHolder(CardViewHolder holder, int position) {
            // The placeholder layout has no card views to fill, so binding stops here.
            if(items.size()==0) {
                DoubleTapHelper.log("onBindViewHolder size 0 returning");
                return;
            }
            AppItem aitem=  items.get(position);
            DoubleTapHelper.log("onbindview holder");
            holder.logo.setImageResource(aitem.getLogo());
            holder.title.setText(aitem.getTitle());
            holder.description.setText(aitem.getDescription());
            // Only the logo takes clicks; no listener is set on the rest of the card.
            holder.logo.setOnClickListener((v)->{openApp(aitem,v);});

        }
        @Override
        public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DoubleTapHelper.log("oncreate view");
            View view=null;
            // View type 1 inflates a card; any other type inflates the placeholder.
            if(viewType==VIEW_TYPE_CARD)
                view=inflater.inflate(R.layout.more_app_card,parent,false);
            else
                view=inflater.inflate(R.layout.no_image_available,parent, false);
            return new CardViewHolder(view);
        }

        class CardViewHolder extends RecyclerView.ViewHolder {
            TextView title,description;
            ImageView logo;
            private CardViewHolder(View view) {
                super(view);
                DoubleTapHelper.log("my view holder");
                CardView cv=view.findViewById(R.id.more_card_data);
                logo=view.findViewById(R.id.more_card_logo);
                title=view.findViewById(R.id.more_card_text);
                description=view.findViewById(R.id.more_card_desc);
            }
        }
    }

    private ArrayList<AppItem> cards = new ArrayList<>();
    private int[] cardLogos = {R.mipmap.ic_spyer, R.mipmap.ic_buyucoin, R.mipmap.ic_dicer};
    private String[] cardTitles = {"Spyer", "BuyuCoin", "Virtual Dice 2"};
    private String[] cardPackages = {"meltarel.screenrecorder", "meltarel.koinextradealert", "meltarel.dicer"};
    private String[] cardDescriptions = {"A Mobile Screen Recorder", "Be updated about Crypto Coins", "Why to use Dice, if you have Virtual Dice 2"};
    private RecyclerView recyclerView;
    private CardAdapter adapter;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Handler handler = new Handler(Looper.getMainLooper());

    private void loadCards(){
        // All four arrays are indexed up to the logo count, so they must stay the same length; if
        // any other array is shorter, ArrayIndexOutOfBoundsException is thrown.
        for (int index = 0; index < cardLogos.length; index++) {
            cards.add(new AppItem(cardLogos[index], cardTitles[index], cardDescriptions[index], cardPackages[index]));
        }
        // This method runs on the executor, so the view setup is posted to the main thread, and a
        // new adapter is built on each load.
        handler.post(new Runnable(){
            @Override
            public void run() {
                recyclerView.setLayoutManager(new GridLayoutManager(MoreAppScreen.this,getResources().getInteger(R.integer.more_card_span_count)));
                adapter=new CardAdapter(MoreAppScreen.this,cards);
                recyclerView.setAdapter(adapter);
            }
        });
    }
    private void refreshCards(){
        // Cleared on the calling thread before the load is queued, so each refresh starts from an
        // empty list instead of adding the cards again.
        cards.clear();
        executor.execute(()->loadCards());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app_screen);
        recyclerView = findViewById(R.id.recycler_view_more);
        setSupportActionBar(findViewById(R.id.toolbar_more));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        refreshCards();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the executor from accepting new loads once the screen is destroyed.
        executor.shutdown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item, including the up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once hidden, the screen is finished rather than kept in the back stack.
        if(!isFinishing())
            finish();
    }

}
