/*
 * Shows one product and its photos. onCreateView reads the product id from the host activity's
 * intent and the stored client id, then starts a get_product request and an add_views request
 * through Jawnie_Lib.AsyncAccessServer, with this fragment as the callback. processFinish moves
 * each reply onto the main thread. For a successful get_product reply it fills the text views, the
 * top image, the call intent and the share fields, rebuilds the houses list and hands it to
 * addImagesToLayout. That method builds a thumbnail card for each photo after the first: a tap
 * opens loadPhoto's zoomable dialog, and a long press offers a rename or a delete, each of which
 * sends a request and redraws the strip. The call and share buttons use state written by the
 * get_product reply and report the action to the server.
 */
package com.fenmetia.lifelong;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.GoogleMap;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Every request this fragment starts names it as the callback, so the replies for get_product,
 * add_views, product_action, edit_photo and delete_photo all arrive in processFinish and are told
 * apart only by their tag string.
 */
public class ProductDetailsFragment extends Fragment implements Jawnie_Lib.AsyncAccessServer.AsyncResponse {
    ImageView topView;
    TextView product_name, description, location, availability, farmer, size;
    TextView seller_contact,txtViews, lblStatus;
    TextView lblBalance, lblName;
    Button btnCallSeller;
    TextView txtPrice;
    Jawnie_Lib lib;
    ImageView profile_pic;
    String client_name, status_flag;
    String client_id;
    String product_id;
    private Button btnRateProductView, btnSelect, btnUpdateProfile;
    Bitmap profPicBTMP;
    GoogleMap googleMap;
    String latitude, longitude;
    LinearLayout l_scroll;
    /**
     * Photos of the current product in reply order. Index 0 gets no thumbnail, and indexes 1 and
     * up each get a card. The long-press handlers read, rename and remove entries here by index.
     */
    private ArrayList<HousePhotos> houses;
    HousePhotos hh;
    private ImageView imageView;
    Intent callIntent;
    Button btnShareProduct;
    ArrayList<String> cList=new ArrayList<String>();
    /**
     * These four share fields are written only by a successful get_product reply, so until then
     * the share message is built from empty strings.
     */
    String pName = "";
    String pPrice = "";
    String pLocation = "";
    String pSeller = "";

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private ImageView ivImage;
    private EditText txtFull_Name, txtPassword, txtEmail, txtPhone, txtDOB, txtCounty, txtInterests;
    private RadioGroup rdGrGender;
    private RadioButton rdMale, rdFemale;
    private String userChoosenTask;
    boolean change_profile=false;
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    private String Full_Name, Password, Email, Phone, DOB, County, Gender, Interests;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_details_fragment,container,false);

        // lib must exist before any reply arrives, because processFinish uses its showDiag dialog
        // and its URLGEN prefix.
        lib = new Jawnie_Lib(getContext());
        //views
        topView = (ImageView)view.findViewById(R.id.imgViewProduct);
        product_name = (TextView)view.findViewById(R.id.txtProductNameView);
        description = (TextView)view.findViewById(R.id.txtDescriptionView);
        location = (TextView)view.findViewById(R.id.txtLocationView);
        availability = (TextView)view.findViewById(R.id.txtAvailableOnView);
        farmer = (TextView)view.findViewById(R.id.txtSellerView);
        seller_contact = (TextView)view.findViewById(R.id.txtSellerInfoView);
        size = (TextView)view.findViewById(R.id.txtSize);
        txtViews = (TextView)view.findViewById(R.id.txtViews);
        btnCallSeller = (Button)view.findViewById(R.id.btnCallSeller);
        l_scroll=(LinearLayout)view.findViewById(R.id.lytImagesScroll);
        txtPrice = (TextView) view.findViewById(R.id.txtPrice);

        btnShareProduct = (Button)view.findViewById(R.id.btnShareProduct);
        // NONE is the fallback when no client id is stored. It keeps the client parameter out of
        // get_product, but the CALL and SHARE reports below still send it as the client.
        client_id = getActivity().getSharedPreferences("CYPHER_DATA", Context.MODE_PRIVATE).getString("client_id","NONE");
        houses = new ArrayList<HousePhotos>();

        hh=new HousePhotos();
        Intent i = getActivity().getIntent();
        // The host activity's intent must carry a product_id string extra, because every request
        // this fragment sends is keyed by it.
        product_id = i.getStringExtra("product_id").toString();

        RequestParams p = new RequestParams();
        p.put("product_id",product_id);
        if(!client_id.equals("NONE")){
            p.put("client",client_id);
        }

        // Both jobs start at once with this fragment as the callback. The add_views reply also
        // reaches processFinish, where it is parsed but changes no view.
        Jawnie_Lib.AsyncAccessServer job = new Jawnie_Lib.AsyncAccessServer(this, p, getActivity(), "get_product", true);
        job.execute();
        RequestParams p2 = new RequestParams();
        p2.put("product",product_id);
        p2.put("mode", "view_product");
        Jawnie_Lib.AsyncAccessServer job2 = new Jawnie_Lib.AsyncAccessServer(this, p2, getActivity(), "add_views",true);
        job2.execute();

        btnCallSeller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without CALL_PHONE the click only asks for the permission, with request code 1,
                // and returns, so the user has to tap again after granting it.
                if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CALL_PHONE}, 1);
                    return;
                }
                // Until a get_product reply has made the call intent there is no number to call.
                if (callIntent == null) {
                    return;
                }
                // The dialer starts first, and then the CALL action is reported with the product
                // and client ids. The report is sent even if the user cancels the call.
                startActivity(callIntent);
                RequestParams ps2 = new RequestParams();
                ps2.put("product",product_id);
                ps2.put("client",client_id);
                ps2.put("action", "CALL");
                Jawnie_Lib.AsyncAccessServer job3 = new Jawnie_Lib.AsyncAccessServer(ProductDetailsFragment.this, ps2, getActivity(), "product_action" , false);
                job3.execute();
            }
        });
        btnShareProduct.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The message is built at click time from the fields a get_product reply filled. A
                // tap before that reply shares a message with an empty name, price, location and
                // contact.
                String message = pName + " at " + pPrice + " in " + pLocation +".  Call " + pSeller + ". Buy and sell on Harvest Hub. Download today on https://play.google.com/store/apps/details?id=com.example.marketapp";
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Harvest Hub Client Order");
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(sendIntent, "Share via"));

                //Send social request
                RequestParams ps = new RequestParams();
                ps.put("product",product_id);
                ps.put("client",client_id);
                ps.put("action", "SHARE");
                Jawnie_Lib.AsyncAccessServer job2 = new Jawnie_Lib.AsyncAccessServer(ProductDetailsFragment.this, ps, getActivity(), "product_action" , false);
                job2.execute();
            }
        });

        return view;
    }

    /**
     * Shows the drawable of the given image view in a dialog with no title and a transparent
     * background, sized to w by h, with PhotoViewAttacher adding pinch zoom and pan. The drawable
     * object is reused, not reloaded, so the dialog shows whatever that view holds at tap time,
     * including a placeholder if its load has not finished.
     */
    private void loadPhoto(ImageView v, int w, int h) {
        final Dialog mdialog = new Dialog(getContext());
        mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_fullimage_dialoge, (ViewGroup) getView().findViewById(R.id.layout_root) );
        ImageView image = (ImageView) layout.findViewById(R.id.fullimage);
        image.setImageDrawable(v.getDrawable());
        image.getLayoutParams().height = h;
        image.getLayoutParams().width = w;
        // The attacher is kept in mAttacher, and each call replaces the previous one.
        mAttacher = new PhotoViewAttacher(image);
        image.requestLayout();
        mdialog.setContentView(layout);
        mdialog.show();
    }

    /**
     * Holds the attacher of the most recently opened photo dialog only.
     */
    private PhotoViewAttacher mAttacher;


    @Override
    public void processFinish(final String output, final String tag_res) {

        // Replies are posted to the main looper so that the view updates below run on the main
        // thread, whichever thread delivered the reply.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                // A reply that comes after the user has left the screen has nothing to update.
                if (!isAdded()) {
                    return;
                }
                try {
                    // Every reply, for every tag, must be a JSON object with status and message.
                    // Non-JSON text or a missing key throws JSONException and shows the Json Error
                    // dialog.
                    final JSONObject result = new JSONObject(output);
                    String status_ = result.getString("status");
                    String message = result.getString("message");

                    // Only get_product replies change the screen. A status other than ERR or SUCC
                    // is silently ignored.
                    if (tag_res == "get_product") {
                        if(status_.equals("ERR")){
                            lib.showDiag("Failed To Save Product", message);
                        }else if(status_.equals("SUCC")){
                            //set text views and image
                            product_name.setText(result.getString("product_name"));
                            getActivity().setTitle(result.getString("product_name"));
                            // Location and time are joined by a middle dot, giving for example
                            // "Town · time".
                            location.setText(result.getString("location") + " \u00b7 " + result.getString("time") );
                            farmer.setText("Lifelong : " + result.getString("seller_name"));
                            description.setText(result.getString("description"));
                            availability.setText("Availability: "+result.getString("availability"));
                            seller_contact.setText("Contact : " + result.getString("seller_contact"));
                            pName = result.getString("product_name");
                            pPrice = result.getString("product_price");
                            pLocation = result.getString("location");
                            pSeller = result.getString("seller_contact");
                            size.setText("Deposit Required: " + result.getString("size"));
                            txtPrice.setText(result.getString("product_price"));
                            // The call intent exists only after a successful get_product reply.
                            // Until then, the call button does nothing.
                            callIntent =new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + result.getString("seller_contact")));
                            latitude = result.getString("lat");
                            longitude = result.getString("lon");
                            // The reply's own photo field feeds the top view, separately from the
                            // photos array. The path is appended to lib.URLGEN and the whole
                            // string is URL-decoded before loading, so percent escapes in the path
                            // become literal characters. An encoding failure goes to the catch
                            // below, which only prints the stack trace.
                            Picasso.with(getContext())
                                    .load(URLDecoder.decode( lib.URLGEN + result.getString("photo"), "UTF-8"))
                                    .fit().centerCrop()
                                    .placeholder(R.drawable.market_stand)
                                    .error(R.drawable.add_image_icon)
                                    .into(topView);

                            txtViews.setText("Viewed "+ result.getString("views") + " time(s)");
                            final JSONArray res = result.getJSONArray("photos");
                            // Clearing first makes a repeat get_product reply replace the list
                            // rather than append to it.
                            houses.clear();
                            for (int ci = 0; ci < res.length(); ci++) {
                                final HousePhotos photo=new HousePhotos();
                                final JSONObject photo_data = res.getJSONObject(ci);
                                photo.setImgURL(lib.URLGEN+photo_data.getString("photo"));
                                photo.setDBID(photo_data.getString("photo_id"));
                                photo.setHouseTag(photo_data.getString("pic_name"));
                                // HouseID is the photo's position in the reply, for example "0",
                                // "1", "2". That string later becomes the card's view id.
                                photo.setHouseID(String.valueOf(ci));
                                Log.i("PICS : ",photo_data.getString("pic_name"));
                                houses.add(photo);
                            }
                            // Called only after the loop has finished, so the strip is built from
                            // the complete list.
                            addImagesToLayout(houses);
                        }
                    }
                } catch (JSONException je) {
                    // Also reached when an entry in photos lacks photo, photo_id or pic_name. In
                    // that case no thumbnails are rebuilt, and houses keeps only the entries added
                    // before the bad one.
                    lib.showDiag("Json Error : ", je.getMessage().toString());
                    je.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rebuilds the thumbnail strip from scratch: it removes every card, sets the top view's tap
     * handler again, then adds one card per photo from index 1 on. It runs after each get_product
     * reply and after each rename or delete, so the cards follow houses as it stands at that
     * moment.
     */
    private void addImagesToLayout(ArrayList<HousePhotos> housephotos) throws UnsupportedEncodingException {
        // Without this, each rebuild would add a second copy of every card.
        l_scroll.removeAllViews();
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog size is read from the default display at tap time, so after a
                // rotation the next tap uses the new width and height.
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                final int width = display.getWidth();
                final int height = display.getHeight();
                loadPhoto(topView, width, height);
            }
        });

        // The first photo is shown in the top view, so thumbnails start at index 1
        for(int i = 1; i < housephotos.size(); i++) {
            final HousePhotos photo = housephotos.get(i);
            // A photo flagged DELETE gets no card but keeps its place in the list, so later cards
            // still use their true positions in houses.
            if(photo.getFlag() == "DELETE"){ continue;}
            // index is fixed when the card is built, and the long-press handlers reach houses
            // through it. Every change triggers a rebuild, so new handlers get fresh indexes.
            final int index = i;
            TextView caption =new TextView(getActivity());
            caption.setText(photo.getHouseTag());

            CardView cardview = new CardView(getActivity());

            //ImageView view nested inside a cardview
            imageView = new ImageView(getActivity());
            // A photo already holding a bitmap is shown directly. Otherwise Glide loads imgURL,
            // using the market stand drawable as both placeholder and error image and caching the
            // results on disk.
            if (photo.getHousePhoto() != null){
                imageView.setImageBitmap(photo.getHousePhoto());
            }else {
                Glide.with(getActivity())
                    .load(photo.getImgURL())
                    .placeholder(R.drawable.market_stand).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.market_stand)
                    .dontTransform().into(imageView);
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Sizes here and below are raw pixels. The image is 290 high and fills the card's
            // width, and the card itself is 200 by 200 with 10 pixel margins.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 290);
            imageView.setLayoutParams(lp);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    final int width = display.getWidth();
                    final int height = display.getHeight();
                    loadPhoto((ImageView) v, width, height);
                }
            });
            //card params
            FrameLayout.LayoutParams layoutParams2= new FrameLayout.LayoutParams(200, 200);
            layoutParams2.setMargins(10, 10, 10, 10);
            cardview.setLayoutParams(layoutParams2);
            cardview.setRadius(2);
            cardview.setPadding(5,5,5,5);

            //Linear layout nested inside the cardview
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(300, 350);
            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            caption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            caption.setTextColor(Color.BLACK);
            caption.setPadding(5,5,5,5);
            caption.setGravity(Gravity.CENTER);

            linearLayout.addView(imageView);
            linearLayout.addView(caption);

            cardview.addView(linearLayout);

            // Returning false leaves the long press unconsumed. The popup and the toast still
            // appear.
            cardview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    Toast.makeText(getActivity(), "You clicked on me : " + houses.get(index).getHouseTag(), Toast.LENGTH_SHORT).show();
                    PopupMenu popup = new PopupMenu(getActivity(), v);
                    popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Toast.makeText(getActivity(), "You Clicked : " + item.getTitle()+" ID : "+index, Toast.LENGTH_SHORT).show();

                            // Menu items are matched by their visible title, so the popup_menu
                            // titles must read exactly Edit Title and Delete Photo.
                            if (item.getTitle().equals("Edit Title")) {
                                final EditText txtName = new EditText(getActivity());
                                txtName.setHint("e.g Balcony, Kitchen");
                                txtName.setText(houses.get(index).getHouseTag());
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("Edit Picture Title")
                                        .setMessage("Which part of the house is this omera?")
                                        .setView(txtName)
                                        .setPositiveButton("Set Name", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                String newname = txtName.getText().toString();
                                                // The new name is stored locally first. The server
                                                // is asked to rename the photo only when it has a
                                                // database id, so a photo without one is renamed
                                                // only on this screen.
                                                houses.get(index).setHouseTag(newname);
                                                if( (houses.get(index).getDBID() ) != null) {
                                                    RequestParams ps = new RequestParams();
                                                    ps.put("photo_id", houses.get(index).getDBID());
                                                    ps.put("photo_name", newname);
                                                    Jawnie_Lib.AsyncAccessServer job = new Jawnie_Lib.AsyncAccessServer(ProductDetailsFragment.this, ps, getActivity(), "edit_photo", true);
                                                    job.execute();
                                                }
                                                try {
                                                    addImagesToLayout(houses);
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).show();
                            }
                            if (item.getTitle().equals("Delete Photo")) {
                                // Removing by index shifts every later photo down by one. For
                                // example, deleting index 1 from four photos moves the old index 2
                                // into slot 1, and the rebuild below gives each card its new
                                // index.
                                HousePhotos removed = houses.remove(index);
                                // The server delete is requested only for a photo with a database
                                // id. The local removal and the redraw happen either way.
                                if( (removed.getDBID() ) != null) {
                                    RequestParams ps = new RequestParams();
                                    ps.put("photo_id", removed.getDBID());
                                    Jawnie_Lib.AsyncAccessServer job = new Jawnie_Lib.AsyncAccessServer(ProductDetailsFragment.this, ps, getActivity(), "delete_photo", true);
                                    job.execute();
                                }
                                try {
                                    addImagesToLayout(houses);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            return true;
                        }
                    });

                    popup.show();
                    Log.i("Jawnie", "We have removed all");
                    return false;
                }
            });

            //Add the card to the scroll view
            if(photo.getHouseID() == null) {
                cardview.setId(Integer.parseInt(photo.getDBID()));
            }else{
                cardview.setId(Integer.parseInt(photo.getHouseID()));
            }

            l_scroll.addView(cardview);
        }
    }


}
