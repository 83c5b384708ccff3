/*
 * Shows a live view of one match and keeps it current by polling a server. onCreate reads the
 * match details from the launching Intent's extras, binds the score, batsman, session and odds
 * views, and sends the first POST request. Each response is parsed as JSON and its "results"
 * entries are written into the views. Odds cells flash when their text changes, and the ball area
 * is refreshed only when the score_update marker changes. Every response or error clears
 * requestQueue and calls loadEventData again, which sends a request only while is_load_data is
 * true; onPause clears that flag and onResume sets it again.
 */
package obtatia.app;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullMatchActivity extends AppCompatActivity implements ComponentCallbacks2 {
    /**
     * Holds the event news line, which is shown only while a response carries a non-empty
     * event_news.
     */
    TextView textViewEventNews;
    /**
     * Batsman name, run and ball cells, filled from each response entry.
     */
    TextView txtViewbatsmanA, txtViewbatsmanB, txtViewBatsmanArun, txtViewBatsmanBrun,txtViewBatsmanABall, txtViewBatsmanBBall;
    /**
     * Team score and over cells, the current-ball cell, and the session names with their Not/Yes
     * values.
     */
    TextView txtViewTeamAScore, textViewTeamAOver, txtViewTeamBScore, textViewTeamBOver, txtViewBall, txtViewSession1, txtViewSession2,
             txtViewSession1Not, txtViewSession1Yes,txtViewSession2Not, txtViewSession2Yes;
    /**
     * Back and lay odds cells for three runners; a cell flashes when its new text differs from
     * what it shows.
     */
    TextView txtViewTeamABack, txtViewTeamALay, txtViewTeamBBack, txtViewTeamBLay,txtViewTeamCBack, txtViewTeamCLay;
    /**
     * TableRowDraw1 is shown only when the IsTest extra parses to 1. TableRowSession2 stays hidden
     * until a response has a non-empty eventSession2.
     */
    TableRow TableRowDraw1, TableRowSession2;
    /**
     * Values read from the Intent extras; MatchId is the event id sent with every poll.
     */
    String Runner1, Runner2, MatchTitle, MatchId, AdDesc;
    /**
     * Container that is emptied and refilled with one small TextView per recent ball whenever
     * score_update changes.
     */
    LinearLayout LayoutBalls1;
    /**
     * animZoomOut is loaded once in onCreate and played on txtViewBall at each score_update
     * change.
     */
    Animation animZoomOut, animFadeIn;
    /**
     * Set once, from the top-level news_line of the first response that has at least one entry.
     */
    TextView MarqueeText;
    private RequestQueue requestQueue;
     /**
      * Gates polling: it starts true so the request sent from onCreate goes out; onPause sets it
      * false and onResume sets it true.
      */
     boolean is_load_data = true;
     /**
      * Becomes true 5000 ms after onCreate through a posted Runnable; from then on every onResume
      * restarts polling.
      */
     boolean load_first = false;
     /**
      * Last marker seen. It starts as "0", so the first entry whose score_update is anything else
      * refreshes the ball area.
      */
     String score_update = "0";
     /**
      * Stays 0 until the first entry has been handled. While it is 0 a marker change animates the
      * ball cell and rebuilds the strip but does not write eventBall into it.
      */
     int first_time_ball=0;
     String MarqueeString = "";
     /**
      * "0" until news_line has been read once, then "1", so the marquee text is never replaced
      * after the first load.
      */
     String MarqueeFirst = "0";
    /**
     * Sets up the toolbar and status bar, reads the extras, binds and clears the views, schedules
     * load_first and starts the first poll. The launching Intent must supply the AdDesc and IsTest
     * extras, because AdDesc is compared with equals and IsTest is passed to parseInt.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_match);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            MatchTitle = bundle.getString("MatchTitle");
            MatchId = bundle.getString("MatchId");
            AdDesc = bundle.getString("AdDesc");
        }
        onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
        // Loaded once here and reused for every ball animation in the response handler.
        animZoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ball_zoom_out);
         String IsTest = bundle.getString("IsTest");
        final String TeamA = bundle.getString("TeamA");
        final String TeamB = bundle.getString("TeamB");
         Runner1 = bundle.getString("Runner1");
         Runner2 = bundle.getString("Runner2");
        setTitle("Full Match");
        LinearLayout layoutWVBorder = (LinearLayout)findViewById(R.id.layoutWVBorder);
        final WebView browser=(WebView)findViewById(R.id.webview);
        // With AdDesc "1" the web view loads a page keyed by MatchId; with any other value the
        // whole bordered container is hidden.
        if(AdDesc.equals("1")) {
            browser.loadUrl("http://scores.example/event_ads.php?event_id="+MatchId);
            final Handler handler = new Handler();
            // Runs on the main thread 1000 ms after the page load starts and only switches the
            // view to visible.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    browser.setVisibility(View.VISIBLE);
                }
            }, 1000);
        }
        else{
            layoutWVBorder.setVisibility(LinearLayout.GONE);
        }

        LayoutBalls1 = (LinearLayout) findViewById(R.id.LayoutBalls1);
        MarqueeText = (TextView) findViewById(R.id.MarqueeText);
        textViewEventNews = (TextView) findViewById(R.id.textViewEventNews);
        // Hidden until a response brings non-empty event_news.
        textViewEventNews.setText("");
        textViewEventNews.setVisibility(View.GONE);
        txtViewbatsmanA = (TextView) findViewById(R.id.txtViewbatsmanA);
        txtViewbatsmanB = (TextView) findViewById(R.id.txtViewbatsmanB);
        txtViewBatsmanArun = (TextView) findViewById(R.id.txtViewBatsmanArun);
        txtViewBatsmanBrun = (TextView) findViewById(R.id.txtViewBatsmanBrun);
        txtViewBatsmanABall = (TextView) findViewById(R.id.txtViewBatsmanABall);
        txtViewBatsmanBBall = (TextView) findViewById(R.id.txtViewBatsmanBBall);
        txtViewSession1 = (TextView) findViewById(R.id.txtViewSession1);
        txtViewSession2 = (TextView) findViewById(R.id.txtViewSession2);
        txtViewSession1Not = (TextView) findViewById(R.id.txtViewSession1Not);
        txtViewSession1Yes = (TextView) findViewById(R.id.txtViewSession1Yes);
        txtViewSession2Not = (TextView) findViewById(R.id.txtViewSession2Not);
        txtViewSession2Yes = (TextView) findViewById(R.id.txtViewSession2Yes);
        txtViewTeamAScore = (TextView) findViewById(R.id.textViewTeamAScore);
        textViewTeamAOver = (TextView) findViewById(R.id.textViewTeamAOver);
        txtViewTeamBScore = (TextView) findViewById(R.id.txtViewTeamBScore);
        textViewTeamBOver = (TextView) findViewById(R.id.txtViewTeamBOver);
        txtViewBall = (TextView) findViewById(R.id.txtViewBall);
        txtViewTeamABack = (TextView) findViewById(R.id.txtViewTeamABack);
        txtViewTeamALay = (TextView) findViewById(R.id.txtViewTeamALay);
        txtViewTeamBBack = (TextView) findViewById(R.id.txtViewTeamBBack);
        txtViewTeamBLay = (TextView) findViewById(R.id.txtViewTeamBLay);
        txtViewTeamCBack = (TextView) findViewById(R.id.txtViewTeamCBack);
        txtViewTeamCLay = (TextView) findViewById(R.id.txtViewTeamCLay);
         TableRowDraw1 = (TableRow) findViewById(R.id.TableRowDraw1);
        TableRowSession2 = (TableRow) findViewById(R.id.TableRowSession2);
        // Session 2 is hidden at start; the response handler shows it only when eventSession2 is
        // non-empty.
        TableRowSession2.setVisibility(View.GONE);
        // "1" shows the draw row and any other integer hides it. A value that is not a number
        // throws NumberFormatException here.
        if(Integer.parseInt(IsTest) == 1)
            TableRowDraw1.setVisibility(View.VISIBLE);
        else
            TableRowDraw1.setVisibility(View.GONE);
        TextView textViewTeamA = (TextView) findViewById(R.id.textViewTeamA);
        TextView txtViewTeamB = (TextView) findViewById(R.id.txtViewTeamB);
        TextView txtViewTeam1 = (TextView) findViewById(R.id.txtViewTeam1);
        TextView txtViewTeam2 = (TextView) findViewById(R.id.txtViewTeam2);
        // Blanks the cells so that nothing shows before the first response arrives.
        txtViewSession1.setText("");
        txtViewSession2.setText("");
        txtViewbatsmanA.setText("");
        txtViewbatsmanB.setText("");
        textViewTeamA.setText(TeamA);
        txtViewTeamB.setText(TeamB);
        txtViewTeam1.setText(Runner1);
        txtViewTeam2.setText(Runner2);
        txtViewTeamAScore.setText("");
        txtViewTeamBScore.setText("");
        textViewTeamAOver.setText("");
        textViewTeamBOver.setText("");
        // Until this fires, onResume restarts polling only if onPause has already cleared
        // is_load_data.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                load_first = true;
            }
        }, 5000);
        // is_load_data is still true and requestQueue is null, so this call enqueues the first
        // request.
        loadEventData(MatchId);
    }


    /**
     * The Up button closes the activity. The action_settings item starts a plain-text ACTION_SEND
     * holding a store link built from this app's package name. Any other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

      else if (id == R.id.action_settings) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Download Best Live Score & Market Odds App Link: https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one POST request whose callbacks call this method again, which is what keeps polling
     * going. It does nothing when is_load_data is false, and it enqueues nothing while
     * requestQueue is non-null. The form body uses the matchId argument, while every callback
     * passes the MatchId field back in.
     */
    public void loadEventData(final String matchId)
    {

        if(is_load_data) {
            final String url ="http://scores.example/event_data_update.php?pretty=1";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                // The body must be a JSON object with a "results" array. A missing
                                // key or field throws JSONException and goes to the catch block,
                                // so views already updated from earlier entries keep their new
                                // values.
                                JSONObject jObject = new JSONObject(response);
                                JSONArray results = jObject.getJSONArray("results");
                                // These defaults matter only when results is empty: then the loop
                                // body never runs and no view changes.
                                String eventTeamAOver = "", eventBatsman2 = "", eventBall = "0", eventBatsman1_balls = "", eventBatsman1_runs = "", eventBatsman2_balls = "", eventBatsman2_runs = "", eventLast6Ball = "", eventTeamARuns = "", eventBatsman1 = "", eventTeamBRuns = "", eventTeamBOver = "", eventSession1 = "0", eventSession2 = "0", eventSession1Not = "0", eventSession1Yes = "0", eventSession2Not = "0", eventSession2Yes = "0",  eventTeamABack = "0", eventTeamALay = "0", eventTeamBBack = "0", eventTeamBLay = "0", eventTeamCBack = "0", eventTeamCLay = "0";
                                String event_news = "";
                                // This local shadows the field of the same name, so the field is
                                // reached through FullMatchActivity.this.
                                String score_update = "";
                                // Each entry writes into the same views, so with several entries
                                // the last one's text is what stays shown.
                                for (int i = 0; i < results.length(); i++) {
                                    JSONObject c = results.getJSONObject(i);
                                    eventTeamARuns = c.getString("eventTeamARuns");
                                    eventTeamAOver = c.getString("eventTeamAOver");
                                    eventBatsman1 = c.getString("eventBatsman1");
                                    eventBatsman2 = c.getString("eventBatsman2");
                                    eventTeamBRuns = c.getString("eventTeamBRuns");
                                    eventTeamBOver = c.getString("eventTeamBOver");
                                    eventLast6Ball = c.getString("eventLast6Ball");
                                    eventTeamABack = c.getString("eventTeamABack");
                                    eventTeamALay = c.getString("eventTeamALay");
                                    eventTeamBBack = c.getString("eventTeamBBack");
                                    eventTeamBLay = c.getString("eventTeamBLay");
                                    eventTeamCBack = c.getString("eventTeamCBack");
                                    eventTeamCLay = c.getString("eventTeamCLay");
                                    eventBall = c.getString("eventBall");
                                    eventSession1 = c.getString("eventSession1");
                                    eventSession2 = c.getString("eventSession2");
                                    eventSession1Not = c.getString("eventSession1Not");
                                    eventSession1Yes = c.getString("eventSession1Yes");
                                    eventSession2Not = c.getString("eventSession2Not");
                                    eventSession2Yes = c.getString("eventSession2Yes");
                                    // The values are discarded, but getString throws when a key is
                                    // absent, so each entry must still contain both session 3
                                    // keys.
                                    c.getString("eventSession3Not");
                                    c.getString("eventSession3Yes");
                                    eventBatsman1_runs = c.getString("eventBatsman1_runs");
                                    eventBatsman1_balls = c.getString("eventBatsman1_balls");
                                    eventBatsman2_runs = c.getString("eventBatsman2_runs");
                                    eventBatsman2_balls = c.getString("eventBatsman2_balls");
                                    event_news = c.getString("event_news");

                                    if (!event_news.equals("")) {
                                        textViewEventNews.setText(event_news);
                                        textViewEventNews.setVisibility(View.VISIBLE);
                                    } else {
                                        textViewEventNews.setText("");
                                        textViewEventNews.setVisibility(View.GONE);
                                    }

                                    // news_line is read from the top-level object, not from the
                                    // entry, and only on the first entry ever handled.
                                    if(MarqueeFirst.equals("0")){
                                        MarqueeFirst = "1";
                                        MarqueeString = jObject.getString("news_line");
                                        MarqueeText.setText(MarqueeString);
                                    }

                                    score_update = c.getString("score_update");
                                    // The ball area changes only when the marker differs from the
                                    // stored one. Example: stored "0", entry "17", so the field
                                    // becomes "17", the ball animates and the strip is rebuilt; a
                                    // later entry with "17" skips all of this.
                                    if(!FullMatchActivity.this.score_update.equals(score_update)) {
                                        FullMatchActivity.this.score_update = score_update;
                                        if(first_time_ball == 1){
                                                txtViewBall.setText(eventBall);
                                            }
                                        // The zoom animation plays at every marker change,
                                        // including the first, when the text may still be blank.
                                        txtViewBall.startAnimation(animZoomOut);
                                        // Clears the ball cell 4000 ms after this change.
                                        final Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                txtViewBall.setText("");
                                            }
                                        }, 4000);

                                        // Old ball views are removed first so the strip holds only
                                        // the current list.
                                        LayoutBalls1.removeAllViews();
                                        // Splits on commas and drops the whitespace around them,
                                        // e.g. "1, 4 ,W" gives "1", "4", "W". An empty string
                                        // gives one empty item, so one blank box is shown.
                                        List<String> ball_items = Arrays.asList(eventLast6Ball.split("\\s*,\\s*"));
                                        int N = ball_items.size();
                                        for (int j = 0; j < N; ++j) {
                                            TextView rowTextView = new TextView(FullMatchActivity.this);
                                            // The view is added before its params are read,
                                            // because getLayoutParams returns null until it has a
                                            // parent; LinearLayout then supplies the
                                            // LinearLayout.LayoutParams the cast below relies on.
                                            LayoutBalls1.addView(rowTextView);
                                            rowTextView.setText(ball_items.get(j));
                                            rowTextView.setTextColor(Color.parseColor("#FFFFFF"));
                                            rowTextView.setTextSize(12);
                                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rowTextView.getLayoutParams();
                                            params.width = getResources().getDimensionPixelSize(R.dimen.ball_text_view_width);
                                            params.height = getResources().getDimensionPixelSize(R.dimen.ball_text_view_height);
                                            // These margins are raw pixels, while width and height
                                            // come from dimension resources.
                                            params.setMargins(10, 0, 10, 0);
                                            rowTextView.setLayoutParams(params);
                                            rowTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                                            rowTextView.setBackgroundResource(R.drawable.batsman_score);

                                        }
                                    }
                                    // Set after the first entry whether or not the marker changed,
                                    // so later changes write eventBall into the ball cell.
                                    first_time_ball = 1;


                                    // An odds value of "0" is shown as "-", and the flash check
                                    // below compares against that dash.
                                    if (eventTeamABack.equals("0"))
                                        eventTeamABack = "-";

                                    if (eventTeamALay.equals("0"))
                                        eventTeamALay = "-";

                                    if (eventTeamBBack.equals("0"))
                                        eventTeamBBack = "-";

                                    if (eventTeamBLay.equals("0"))
                                        eventTeamBLay = "-";

                                    if (eventTeamCBack.equals("0"))
                                        eventTeamCBack = "-";

                                    if (eventTeamCLay.equals("0"))
                                        eventTeamCLay = "-";

                                    // When the shown text differs from the new value the cell gets
                                    // a highlight background, and a posted Runnable puts the
                                    // normal back colour on 500 ms later. The text is set in both
                                    // cases.
                                    if (!txtViewTeamABack.getText().equals(eventTeamABack)) {
                                        txtViewTeamABack.setBackgroundColor(Color.parseColor("#f8e71c"));
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                txtViewTeamABack.setBackgroundColor(Color.parseColor("#a7d8fd"));
                                            }
                                        }, 500);
                                    }
                                    txtViewTeamABack.setText(eventTeamABack);

                                    // Lay cells follow the same flash pattern with their own pair
                                    // of colours, and so do the B and C runners below.
                                    if (!txtViewTeamALay.getText().equals(eventTeamALay)) {
                                        txtViewTeamALay.setBackgroundColor(Color.parseColor("#28f0f7"));
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                txtViewTeamALay.setBackgroundColor(Color.parseColor("#f9c9d4"));
                                            }
                                        }, 500);
                                    }
                                    txtViewTeamALay.setText("" + eventTeamALay);
                                    if (!txtViewTeamBBack.getText().equals(eventTeamBBack)) {
                                        txtViewTeamBBack.setBackgroundColor(Color.parseColor("#f8e71c"));
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                txtViewTeamBBack.setBackgroundColor(Color.parseColor("#a7d8fd"));
                                            }
                                        }, 500);
                                    }
                                    txtViewTeamBBack.setText("" + eventTeamBBack);
                                    if (!txtViewTeamBLay.getText().equals(eventTeamBLay)) {
                                        txtViewTeamBLay.setBackgroundColor(Color.parseColor("#28f0f7"));
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                txtViewTeamBLay.setBackgroundColor(Color.parseColor("#f9c9d4"));
                                            }
                                        }, 500);
                                    }
                                    txtViewTeamBLay.setText("" + eventTeamBLay);
                                    if (!txtViewTeamCBack.getText().equals(eventTeamCBack)) {
                                        txtViewTeamCBack.setBackgroundColor(Color.parseColor("#f8e71c"));
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                txtViewTeamCBack.setBackgroundColor(Color.parseColor("#a7d8fd"));
                                            }
                                        }, 500);
                                    }
                                    txtViewTeamCBack.setText("" + eventTeamCBack);
                                    if (!txtViewTeamCLay.getText().equals(eventTeamCLay)) {
                                        txtViewTeamCLay.setBackgroundColor(Color.parseColor("#28f0f7"));
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                txtViewTeamCLay.setBackgroundColor(Color.parseColor("#f9c9d4"));
                                            }
                                        }, 500);
                                    }
                                    txtViewTeamCLay.setText("" + eventTeamCLay);

                                    // Session values of "0" are shown as "-", the same as the
                                    // odds.
                                    if (eventSession1Not.equals("0"))
                                        eventSession1Not = "-";

                                    if (eventSession1Yes.equals("0"))
                                        eventSession1Yes = "-";

                                    if (eventSession2Not.equals("0"))
                                        eventSession2Not = "-";

                                    if (eventSession2Yes.equals("0"))
                                        eventSession2Yes = "-";

                                    if (eventSession1.equals(""))
                                        eventSession1 = "";

                                    if (eventSession2.equals(""))
                                        eventSession2 = "";

                                    txtViewSession1.setText("" + eventSession1);
                                    txtViewSession2.setText("" + eventSession2);
                                    txtViewSession1Not.setText("" + eventSession1Not);
                                    txtViewSession1Yes.setText("" + eventSession1Yes);
                                    txtViewSession2Not.setText("" + eventSession2Not);
                                    txtViewSession2Yes.setText("" + eventSession2Yes);

                                    // A non-empty over is wrapped in parentheses, e.g. "12.3"
                                    // becomes "(12.3)"; an empty over clears the cell.
                                    txtViewTeamAScore.setText("" + eventTeamARuns);
                                    if (!eventTeamAOver.equals("")) {
                                        textViewTeamAOver.setText("(" + eventTeamAOver + ")");
                                    } else {
                                        textViewTeamAOver.setText("");
                                    }
                                    txtViewTeamBScore.setText("" + eventTeamBRuns);
                                    if (!eventTeamBOver.equals("")) {
                                        textViewTeamBOver.setText("(" + eventTeamBOver + ")");
                                    } else {
                                        textViewTeamBOver.setText("");
                                    }

                                    // An empty session name blanks its name and both values,
                                    // overriding the "-" placeholders written just above.
                                    if (eventSession1.equals("") || eventSession1 == null) {
                                        txtViewSession1.setText("");
                                        txtViewSession1Yes.setText("");
                                        txtViewSession1Not.setText("");
                                    }

                                    // Session 2 follows the same rule but also hides or shows its
                                    // whole row.
                                    if (eventSession2.equals("") || eventSession2 == null) {
                                        TableRowSession2.setVisibility(View.GONE);
                                        txtViewSession2.setText("");
                                        txtViewSession2Yes.setText("");
                                        txtViewSession2Not.setText("");
                                    } else {
                                        TableRowSession2.setVisibility(View.VISIBLE);
                                    }
                                    // Batsman names, runs and balls are copied as received, with
                                    // no placeholders.
                                    txtViewbatsmanA.setText(eventBatsman1);
                                    txtViewbatsmanB.setText(eventBatsman2);
                                    txtViewBatsmanArun.setText(eventBatsman1_runs);
                                    txtViewBatsmanBrun.setText(eventBatsman2_runs);
                                    txtViewBatsmanABall.setText(eventBatsman1_balls);
                                    txtViewBatsmanBBall.setText(eventBatsman2_balls);
                                }
                                // Polling runs as a loop: once every entry is shown, even none,
                                // the response stops and clears the queue and calls loadEventData
                                // again, which only enqueues while is_load_data is true.
                                requestQueue.stop();
                                requestQueue = null;
                                loadEventData(MatchId);
                            } catch (JSONException e) {
                                // A parse failure restarts polling exactly like a success, so bad
                                // data never ends the loop.
                                requestQueue.stop();
                                requestQueue = null;
                                loadEventData(MatchId);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Volley calls this only after the retry policy is used up; polling
                            // then starts again with a fresh queue.
                            requestQueue.stop();
                            requestQueue = null;
                            loadEventData(MatchId);
                        }
                    }) {


                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("type", "post_comments");
                    params.put("event_id", matchId);
                    return params;
                }
            };
            // A non-null requestQueue marks a request in flight. While it is set, loadEventData
            // builds a request but never enqueues it, so at most one poll runs at a time. Every
            // response and error path stops it and resets it to null before calling back in.
            if (requestQueue == null) {
                // A new queue is made for each poll, and the callbacks stop it and drop it.
                requestQueue = Volley.newRequestQueue(this);
                stringRequest.setShouldCache(false);
                // Each attempt waits 20000 ms, with up to 20 retries at the default backoff
                // multiplier, before the error listener runs.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,20, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(stringRequest);
            }
        }
    }



    @Override
    public void onResume(){
           super.onResume();
        // Restarts polling once load_first is set, 5 s after onCreate, or after onPause stopped it.
        // onCreate has already sent the first request, so the resume that directly follows
        // creation does not send another.
        if(load_first || !is_load_data) {
            is_load_data = true;
            loadEventData(MatchId);
        }
    }

    /**
     * Only clears the flag. A request already in flight still finishes, and its callback nulls
     * requestQueue and calls loadEventData, which then returns without sending, so the loop ends
     * and the next onResume can start it again.
     */
    @Override
    public void onPause(){
        super.onPause();
        is_load_data = false;
    }
    /**
     * Supplies the menu whose items are handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public void onTrimMemory(int level) {
        // Nothing is released at any trim level.
        switch (level) {
            default:
                break;
        }
    }
    /**
     * Only calls the superclass; polling is stopped by onPause, not here.
     */
    @Override
    protected void onStop() {
        super.onStop();

    }
}
