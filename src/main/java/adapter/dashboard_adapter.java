/*
 * Feeds a RecyclerView dashboard that mixes three kinds of rows drawn from one list of
 * dashboard_model items: news, inbox messages and events. getItemViewType picks the kind from each
 * item's tag, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * casts the holder back and fills it. Binding also wires taps that open a detail screen, the event
 * calendar or the compose screen, passing the item's fields as intent extras. The list is read by
 * position both while binding and later when a row is tapped, so a tap reads whatever item sits at
 * that index when it happens.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.compose;

import data.dashboard_model;

import fragments.event_calender;

import java.util.ArrayList;

import support.FontTypeface;

import utilites.inbox_intent;
import utilites.news_intent;

public class dashboard_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Backing list, kept by reference as the caller passed it; getItemCount and every bind and
	 * click handler read it.
	 */
	ArrayList<dashboard_model>items;
	/**
	 * Serves as the context for inflating rows and for Glide loads, and as the activity that
	 * starts each detail screen and its transition.
	 */
	Activity activity;
    FontTypeface typeface;
    private final Typeface headerTypeface, subheaderTypeface, descriptionTypeface, tagTypeface;

    public dashboard_adapter(Activity activity,ArrayList<dashboard_model>items){
		this.activity=activity;
		this.items=items;

        typeface=new FontTypeface(activity);
        headerTypeface=typeface.getHeaderTypeface();
        subheaderTypeface=typeface.getSubheaderTypeface();
        descriptionTypeface=typeface.getDescriptionTypeface();
        tagTypeface=typeface.getTagTypeface();
    }
	/**
	 * Maps the tag to a view type: "news" gives 0, "inbox" gives 1, and any other tag gives 2,
	 * which is bound as an event row. The tag must be non-null because equals is called on it.
	 */
	public int getItemViewType(int position) {
        if(items.get(position).getTag().equals("news"))
                return 0;
        else if(items.get(position).getTag().equals("inbox"))
            return 1;
        else
            return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type gets its own layout and holder class; the casts in onBindViewHolder rely
        // on this pairing matching the numbers from getItemViewType.
        if (viewType == 0) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // passed only so the layout's own layout params are applied.
            View view = LayoutInflater.from(activity).inflate(R.layout.dashboard_news_item, parent, false);
            return new viewholder_news(view);
        }
        else if(viewType==1)
        {
            View view = LayoutInflater.from(activity).inflate(R.layout.dashboard_inbox_item, parent, false);
            return new viewholder_inbox(view);
        }
        else {
            View view = LayoutInflater.from(activity).inflate(R.layout.dashboard_event_item, parent, false);
            return new viewholder_events(view);
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    	// A fresh random Material colour is drawn on every bind, so a letter badge can change
    	// colour when its row scrolls away and back.
    	ColorGenerator generator = ColorGenerator.MATERIAL;
		int color = generator.getRandomColor();

	        if(holder.getItemViewType()==0)
	        {
	        	final viewholder_news holder_news = (viewholder_news) holder;
	
	    		// Round badge showing the first letter of the title, upper-cased by the builder; a
	    		// title of "  maths" gives "M", and a blank title gives an empty badge.
	    		TextDrawable drawable = TextDrawable.builder()
		   		        .beginConfig()
		   		        .bold()
		   		        .toUpperCase()
		   		        .endConfig()
		   		        .buildRound(initial(items.get(position).getTitle()), color);
	    		holder_news.stamp.setImageDrawable(drawable);
	    		
	    		holder_news.title.setText(items.get(position).getTitle());
	    		
	    		holder_news.message.setText(items.get(position).getMessage());
	    		
	    		holder_news.date.setText(items.get(position).getDate());

	    		// The empty-text branch matters because holders are recycled; without it a row
	    		// with no creator would keep the name from the row it last showed.
	    		if(items.get(position).getCreated_by()!=null)
	    	   		holder_news.sender_name.setText(items.get(position).getCreated_by());
	    		else
	    	   		holder_news.sender_name.setText("");
	

	    	   	// The listener keeps the bound position and looks the item up only on tap. The
	    	   	// extras carry the title as header plus date, creator and message, along with a
	    	   	// fixed INTENT_STUDENT_DASHBOARD extra whose key and value are the same string.
	    	   	holder_news.newsLayout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						
						Intent intent=new Intent(activity, news_intent.class);
						intent.putExtra("INTENT_STUDENT_DASHBOARD", "INTENT_STUDENT_DASHBOARD");
						intent.putExtra("header",items.get(position).getTitle());

						intent.putExtra("date", items.get(position).getDate());
						intent.putExtra("created_by", items.get(position).getCreated_by());
						intent.putExtra("content",items.get(position).getMessage());
						activity.startActivity(intent);
						// Called right after startActivity so this slide pair replaces the default
						// transition for that launch; every tap handler in this adapter uses the
						// same pair.
						activity.overridePendingTransition(R.anim.rightactivity,
								R.anim.righttolet);
					}
					
	    	   	});
	        }
	        else
	        	if(holder.getItemViewType()==1)
		        {
	        		final viewholder_inbox holder_inbox = (viewholder_inbox) holder;
	        		
	        		
	        		holder_inbox.title.setText(items.get(position).getTitle());
		        	
		        	if(items.get(position).getMessage()!=null){
		        		
		        		// Rewrites inline colour spans into font tags that Html.fromHtml renders
		        		// as coloured text. Tracing <span style="color:#ff0000;">Hi</span>: the
		        		// first replace gives <font color='#ff0000;">Hi</span>, the second turns
		        		// ;" into ' giving <font color='#ff0000'>Hi</span>, and the third closes
		        		// it as </font>.
		        		String temp=items.get(position).getMessage().replace("span style=\"color:", "font color='").replace(";\"", "'")
		        				.replace("</span>", "</font>");
		        		
		        		// No image getter or tag handler is supplied, so only the markup that
		        		// fromHtml handles by itself is styled.
		        		holder_inbox.message.setText(Html.fromHtml(temp, null, null));
		        	}
		        	else
		        		holder_inbox.message.setText("");
		        	holder_inbox.date.setText(items.get(position).getDate());
		        	
		        	holder_inbox.name.setText(items.get(position).getName());
		        	
		        	// With an image path Glide loads it into the circular view, showing
		        	// profile_head until it arrives and without a fade-in; without a path a 50 by
		        	// 50 letter badge built from the title's initial is set instead.
		        	if(items.get(position).getImage()!=null)
		        	{
		        		Glide.with(activity)
		                .load(items.get(position).getImage())
		                .placeholder(R.drawable.profile_head)
		                .dontAnimate()
		                .into(holder_inbox.image);
		        	}
		        	else
		        	{
		        		TextDrawable drawable = TextDrawable.builder()
			   		        .beginConfig()
			   		        .width(50)
			   		        .height(50)
			   		        .bold()
			   		        .toUpperCase()
			   		        .endConfig()
			   		        .buildRound(initial(items.get(position).getTitle()), color);
		        		
		        		holder_inbox.image.setImageDrawable(drawable);
		        	}
		        	
		        	// Opens the full message. image_path is sent as an empty string rather than
		        	// null when there is no image, and the item's id travels as con_id together
		        	// with the sender's email.
		        	holder_inbox.inboxLayout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
							Intent intent=new Intent(activity, inbox_intent.class);
							intent.putExtra("INTENT_STUDENT_DASHBOARD", "INTENT_STUDENT_DASHBOARD");
							intent.putExtra("header",items.get(position).getTitle());
							intent.putExtra("date", items.get(position).getDate());
							intent.putExtra("content",items.get(position).getMessage());
							intent.putExtra("from",items.get(position).getName());
							
							if(items.get(position).getImage()!=null)
								intent.putExtra("image_path",items.get(position).getImage());
							else
								intent.putExtra("image_path","");
							
							intent.putExtra("sender_email", items.get(position).getSenderEmail());
							intent.putExtra("con_id", items.get(position).getId());
							
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.rightactivity,
									R.anim.righttolet);
					}
	    	   	});
	        	
	        	// Forward opens compose with the title as subject and the original message as
	        	// body, and sends con_id as an empty string.
	        	holder_inbox.forwardButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
							Intent intent=new Intent(activity, compose.class);
							intent.putExtra("subject",items.get(position).getTitle());
							intent.putExtra("compose",items.get(position).getMessage());
							intent.putExtra("INTENT_MAIL_DASHBOARD","INTENT_MAIL_DASHBOARD");
							intent.putExtra("con_id","");
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.rightactivity,
									R.anim.righttolet);
					}
	    	   	});
	        	
	        	// Reply opens compose with the same subject but an empty body, and passes the
	        	// item's id as con_id and the sender's email.
	        	holder_inbox.replyButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
							Intent intent=new Intent(activity, compose.class);
							intent.putExtra("subject",items.get(position).getTitle());
							intent.putExtra("compose","");
							intent.putExtra("INTENT_MAIL_DASHBOARD","INTENT_MAIL_DASHBOARD");
							intent.putExtra("con_id",items.get(position).getId());
							intent.putExtra("sender_email",items.get(position).getSenderEmail());
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.rightactivity,
									R.anim.righttolet);
					}
	    	   	});
	        	
		        }
	        else
	        	if(holder.getItemViewType()==2)
		        {
	        		final viewholder_events holder_events = (viewholder_events) holder;
	        		
	        	   	holder_events.title.setText(items.get(position).getTitle());
	        	   	
	        	   	holder_events.message.setText(items.get(position).getMessage());
	        	   	
	        	   	holder_events.date.setText(items.get(position).getDate());

	        	   	if(items.get(position).getTiming()!=null){
	        	   		
	        	   		// Splits the timing on the first two dash-separated pieces: "9:00 - 11:30"
	        	   		// gives "9:00" and "11:30" after trimming. With no dash, split returns one
	        	   		// piece, so the end time is blank; any pieces after the second are
	        	   		// dropped.
	        	   		String[]arr=items.get(position).getTiming().split("-");
	        	   		
	        	   		holder_events.start_time.setText(arr[0].trim());
	        	   		holder_events.end_time.setText(arr.length > 1 ? arr[1].trim() : "");
	        	   	}
	        	   	else {
	        	   		holder_events.start_time.setText("");
	        	   		holder_events.end_time.setText("");
	        	   	}
	        	   	
	        	   	holder_events.eventLayout.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							
							// The date extra is added only when the item has a calendar date, so
							// the calendar screen gets no date key otherwise.
							Intent intent=new Intent(activity, event_calender.class);
							intent.putExtra("INTENT_STUDENT_DASHBOARD", "INTENT_STUDENT_DASHBOARD");

	                        if(items.get(position).getCalendar_date()!=null)
	                            intent.putExtra("date", items.get(position).getCalendar_date());
	                        activity.startActivity(intent);

							activity.overridePendingTransition(R.anim.rightactivity,
									R.anim.righttolet);
						}
						
		    	   	});
	        	   	

	        	   	
		        }

    }


    /**
     * Returns the first character after trimming, or an empty string when the title is blank; the
     * title must be non-null because trim is called on it.
     */
    private static String initial(String title) {
        String t = title.trim();
        return t.isEmpty() ? "" : t.substring(0, 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holders look up their child views once when the row is created, so each bind only sets
     * values; findViewById returns null for any id missing from the inflated layout.
     */
    class viewholder_news extends RecyclerView.ViewHolder {
        TextView title, message,tag,date,sender_name;
        ImageView  stamp;
        LinearLayout newsLayout;

        public viewholder_news(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            message = (TextView) itemView.findViewById(R.id.message);

            tag = (TextView) itemView.findViewById(R.id.tag);
            date = (TextView) itemView.findViewById(R.id.date);
            stamp= (ImageView) itemView.findViewById(R.id.stamp);
            sender_name= (TextView) itemView.findViewById(R.id.sender_name);
            newsLayout=(LinearLayout)itemView.findViewById(R.id.newsLayout);

        }
    }

    class viewholder_events extends RecyclerView.ViewHolder {
        TextView title, message,tag,date,start_time,end_time;
        ImageView  image;
        LinearLayout eventLayout;

        public viewholder_events(View itemView)
        
        {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            message = (TextView) itemView.findViewById(R.id.message);

            tag = (TextView) itemView.findViewById(R.id.tag);
            date = (TextView) itemView.findViewById(R.id.date);
            start_time = (TextView) itemView.findViewById(R.id.start_time);
            end_time = (TextView) itemView.findViewById(R.id.end_time);
            eventLayout=(LinearLayout)itemView.findViewById(R.id.eventLayout);

        }
    }

    /**
     * replyButton and forwardButton are plain TextViews used as tap targets, and image is the
     * circular view that both Glide and the letter badge draw into.
     */
    class viewholder_inbox extends RecyclerView.ViewHolder {
        TextView title, message,replyButton,date,forwardButton,name;
        CircularImageView image;
        LinearLayout inboxLayout;

        public viewholder_inbox(View itemView)
        {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            message = (TextView) itemView.findViewById(R.id.message);

            replyButton = (TextView) itemView.findViewById(R.id.replyButton);
            forwardButton = (TextView) itemView.findViewById(R.id.forwardButton);
            
            date = (TextView) itemView.findViewById(R.id.date);
            name = (TextView) itemView.findViewById(R.id.name);
            
            image= (CircularImageView) itemView.findViewById(R.id.image);
            inboxLayout=(LinearLayout)itemView.findViewById(R.id.inboxLayout);

        }
    }

}
