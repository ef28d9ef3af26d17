package projects;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import nz.co.ma.drum_r.EngineData;
import nz.co.belrilix.android.newagedrumsBeta.R;

/**
 * Adapter for the load list. It is also the click listener for every row's delete button.
 */
public class ProjectAdapter extends BaseAdapter implements OnClickListener {
	 
	private final Context myContext;
	private final List<ProjectListItem> myProjects;
	private final EngineData myEngineData;
	 
	public ProjectAdapter(final Context context, final List<ProjectListItem> projects, EngineData engineData) {
	this.myContext = context;
	this.myProjects = projects;
	this.myEngineData=engineData;
	}
	 
	@Override
	public int getCount() {
	return this.myProjects.size();
	}
	 
	@Override
	public Object getItem(int pos) {
	return this.myProjects.get(pos);
	}
	 
	/**
	* Since the data comes from a list, just returning the index is
	* sufficent to get at the data.
	*/
	@Override
	public long getItemId(int position) {
	// Rows come straight from the list, so the position doubles as the id.
	return position;
	}
	 
	/**
	* Make a view to hold each row.
	* 
	* @see android.widget.ListAdapter#getView(int, android.view.View,
	* android.view.ViewGroup)
	*/
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
	// When view is not null, we can reuse it directly, there is no need
	// to re-inflate it. We only inflate a new View when the view supplied
	// by ListView is null.
	 
	ProjectListItem entry = myProjects.get(pos);
	
	if (convertView == null) {
	LayoutInflater inflater = (LayoutInflater) this.myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	convertView = inflater.inflate(R.layout.projectlistitemlayout, null);
	}
	
	final TextView projectName = (TextView) convertView.findViewById(R.id.txtTitle);
	projectName.setText(entry.getName());

	//display the delete button
	//This is the remove button
	entry.deleteButton = (ImageButton) convertView.findViewById(R.id.delete_buttonmine);
	
	entry.deleteButton.setBackgroundResource(R.raw.remove_item);
	
	// Non-focusable so that taps on the row still reach the ListView's item click listener instead
	// of being taken by the button.
	entry.deleteButton.setFocusableInTouchMode(false);
	entry.deleteButton.setFocusable(false);
	
	entry.deleteButton.setOnClickListener(this);
	// The tag is reset on every bind, so a recycled row's button always refers to the entry the
	// row now shows.
	entry.deleteButton.setTag(entry);
	
	return convertView;
	}

	@Override
	public void onClick(final View view) {
		final ProjectListItem entry = (ProjectListItem) view.getTag();

		AlertDialog.Builder alert = new AlertDialog.Builder(myContext);
		
		// Numbers 0 and 1 are the rows the load dialog treats as the demo song and the default
		// kit. They only get a toast and are never deleted.
		if (entry.getNum() == 0 || entry.getNum() == 1) {
			String message = null;
			if (entry.getNum() == 0) {
				message = "Sorry you cannot delete the Demo Song";
			}
			if (entry.getNum() == 1) {
				message = "Sorry you cannot delete the Default Settings ";
			}
			Toast mytoast = Toast.makeText(myContext, message, Toast.LENGTH_LONG);
			mytoast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			mytoast.show();
		} else {
		
			alert.setTitle("Project: " + entry.getName());
	        alert.setMessage("Would you like to delete this Project?");
	
	        alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	// Removes the preset, then the list entry, then the stored project by name.
	        	// notifyDataSetChanged makes the ListView redraw without the row.
	        	entry.removePreset();
			  	myProjects.remove(entry);							//List
			  	myEngineData.myXmlData.removeProject(entry.getName());	
			  	notifyDataSetChanged();
			  	Toast.makeText(myContext, "Successfully deleted Project!",Toast.LENGTH_LONG).show();
	        }
	        });
	
	        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int whichButton) {
	        	  
	          }
	        });
	
	        alert.show();
		}	
	}
}
