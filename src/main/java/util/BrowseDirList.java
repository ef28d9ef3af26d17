/*
 * Lets the user walk the file system from the root in a list. The first row, labelled with the
 * empty_dir string, goes up one level, and every other row holds a full path. fStack records the
 * directories entered so far, so going up pops the current one and lists the new top, or the root
 * once the stack is empty. Picking a plain file shows a dialog titled with its name.
 */
package util;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import nz.co.belrilix.android.newagedrumsBeta.R;

public class BrowseDirList extends ListActivity {
	
	private File file;
	private File lastFile; 
	private ArrayList<String> items;
	private ArrayList<File> fStack; // stack of folders
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dir_browser);

	    
		// getFiles does not use fStack, so the root can be listed before the stack exists.
		getFiles(new File("/").listFiles());
		fStack = new ArrayList<File>();
			
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		// ArrayAdapter uses the position as the row id, so row 0 is the up row.
		int selectedRow = (int) id;
		
		if(selectedRow == 0){
			//go to parent directory
			if(fStack.size()>=1) fStack.remove(fStack.size()-1); // last element
			if(fStack.size() != 0) getFiles(fStack.get(fStack.size()-1).listFiles());
			else{ 
				Log.d("MainActivity", "createnewbaseFile");
				getFiles(new File("/").listFiles());
			}
			
		} else {
			file = new File (items.get(selectedRow));
			
			// check if file is a directory
			if (file.isDirectory()) {
			fStack.add(file);
			Log.d("MainActivity", "fstackSize +1 " + fStack.size());
			}
			else Log.d("mainActivity","not a directory");
	
			if(file.isDirectory())getFiles(file.listFiles());
				else 
				{
					String myFileName = file.getName();
					if(myFileName.contains(".mp3"))
					{
						Log.d("MainActivity", "sucessssssss");
						int loc = myFileName.indexOf(".mp3"); 
						
						Log.d("MainActivity","path to load" + file.getPath()); 
					
					}
				
				
				
				new AlertDialog.Builder(this).setTitle(myFileName)
	        	.setNeutralButton("OK", new DialogInterface.OnClickListener(){
	        	public void onClick(DialogInterface dialog, int which){
	        
	        	}
	        }).show();
	
	
		}
	}
}

	private void getFiles(File[] files) {
		
		items = new ArrayList<String>();
		
		// Row 0 is always this entry, even for an empty directory, and onListItemClick treats it
		// as the up row.
		items.add(getString(R.string.empty_dir));
		
		// unreadable directories give no listing
		if (files != null)
			for (File file: files) 	items.add(file.getPath());
		
		ArrayAdapter<String> fileList = new ArrayAdapter<String>
			(this, R.layout.file_list_row, items);
		
		setListAdapter(fileList);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

}
