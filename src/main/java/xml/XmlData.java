/*
 * Keeps the app's settings and saved projects in one DOM document that mirrors an XML file on
 * external storage. setup either parses that file or, if it is missing, builds a default document
 * from the engine's current drum kit and hit stack and writes it out first. The other methods then
 * read and edit the in-memory document, and saveProject writes it back through writeXMLFile. The
 * document, its root, the open counter and a shared NodeList are all fields, so setup must run
 * before anything else. A separate demo song is parsed from a bundled asset and never touches the
 * settings file.
 */
package xml;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.drums.DrumKit;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import sound.HitStack;

public class XmlData {
	private FileOutputStream fileos = null;
	private final Context myContext;
	/**
	 * Set true only when setup had to create the default settings file, so callers can tell a
	 * fresh install from a reload.
	 */
	public  boolean firstLoad;
	private  String myFilename=null;
	private  File f;
	private  FileInputStream fiStream;
	private  Document doc;
	/**
	 * Copied from the Opened element on load, then bumped and written back by each saveProject.
	 */
	private int timesOpened=0;
	private final EngineData myEngineData;
	/**
	 * Holds the outcome of the last write: writeXMLFile sets it true or false, and a failed
	 * default-file creation clears it.
	 */
	private boolean setup;
	/**
	 * Assigned only when the default document is built; a document parsed from disk leaves it
	 * null.
	 */
	private Node root;
	/**
	 * Scratch list that several methods overwrite, so its contents are only meaningful inside the
	 * method that last filled it.
	 */
	private NodeList settings;
	
	/**
	 * Stores the context and engine only; the file path and document stay null until setup is
	 * called.
	 */
	public  XmlData(Context c, String filename, EngineData myEngine) {
		this.myContext = c;
		this.myEngineData=myEngine;
	}

	/**
	 * The result comes from the setup field, which writeXMLFile sets when a default file is
	 * created, or from the load result when the file already exists.
	 */
	public boolean setup(String filename)  {
		// check if file exists
		f = new File(Environment.getExternalStorageDirectory() + filename); 
		myFilename=filename;
		//see if file exists if not create it
		try {
			// Opening a stream is the existence check: a missing file throws FileNotFoundException
			// and takes the branch that creates the default file.
			new FileInputStream(f);
			Log.d("XmlData", "Settings File IS there");
			setup=loadXMLTOMemory();
		} catch (FileNotFoundException e) {
			Log.d("XmlData", "File not there:"+filename);
			e.printStackTrace();
			//create base XML file
			if(createXMLSettingsFile(this.myContext)){
				firstLoad=true;
				loadXMLTOMemory();
			}
		}
		return setup;
	}
	
	
	/**
	 * Builds a fresh document with a Root element and a "Default Settings" project taken from the
	 * engine's static drum kit, hit stack and BPM, then writes it to myFilename. The result only
	 * means that no exception escaped, because writeXMLFile reports its own outcome through the
	 * setup field.
	 */
	private  boolean createXMLSettingsFile(Context c) {
		boolean sucess=false;
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();
			doc = documentBuilder.newDocument();
			//create Root
			root = doc.createElement("Root");
			doc.appendChild(root);

			
			doc=XmlHelper.saveProject(root, doc,  EngineData.currentDrumkit, EngineData.myHitStack, "Default Settings", EngineData.myPlayback.BPM); 
	
			//write out file
            writeXMLFile(myFilename);
               sucess=true;  
		} catch (Exception e) {
			this.setup=false;
			Log.e("Exception","error occurred while creating xml file:" + e.getMessage());
		}
		return sucess;
	}


   // takes the current document in memory and writes it out to the filename
public  void writeXMLFile(String filename) {
	// Opening a FileOutputStream truncates any existing file, so the whole document is rewritten
	// on every save.
	File newxmlfile = new File(Environment.getExternalStorageDirectory()	+ filename);
	fileos = null;
	try {
		fileos = new FileOutputStream(newxmlfile);
	} catch (FileNotFoundException e) {
		Log.e("FileNotFoundException", "can't create FileOutputStream"+ e.getMessage());
	}
	String xmlString="";
	try {
		xmlString = convertStreamToString();
	} catch (TransformerFactoryConfigurationError e) {
		e.printStackTrace();
	} catch (TransformerException e) {
		e.printStackTrace();
	}
	try {
		// If the stream could not be opened or there was no document to serialize, the failure
		// lands in this catch and clears setup.
		fileos.write(xmlString.getBytes());
		fileos.close();
		this.setup=true;
	} catch (Exception e) {
		this.setup=false;
		Log.e("Exception",
				"error occurred while creating xml file: " + e.getMessage());
	}
}
	
	
	/**
	 * Serializes doc with a default Transformer, which copies the tree unchanged into a string. If
	 * no document is in memory it first tries to load one from disk, and it returns null when that
	 * also fails.
	 */
	String convertStreamToString() throws TransformerFactoryConfigurationError, 	TransformerException {
		//reload settings
		if(doc==null) loadXMLTOMemory();
		
		String xmlString=null;

		if(doc!=null){
		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();

		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);

		DOMSource source = new DOMSource(doc);
		transformer.transform(source, result);
		xmlString = sw.toString();
		}
		return xmlString;
	}

	private  boolean loadXMLTOMemory(){
		boolean success=true;
		File f = new File(Environment.getExternalStorageDirectory()
				+ myFilename);
		try {
			this.fiStream = new FileInputStream(f);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			success=false;
			return success;
		}
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder documentBuilder;
		try {
			documentBuilder = documentBuilderFactory.newDocumentBuilder();

			XmlData.this.doc = documentBuilder.parse(this.fiStream);

			if (doc != null) {
				// A missing Opened element starts the counter at 1; a present one is parsed as an
				// integer.
				settings = doc.getElementsByTagName("Opened");

				if (settings.getLength() > 0)
					timesOpened = Integer.parseInt(settings.item(0)
							.getTextContent());
				else{
					timesOpened=1;
				}
			}
		} catch (SAXException e) {
            Log.d("XML Data", "could not read the file");
			//try creating it again..
	    	if(!createXMLSettingsFile(myContext)){
				e.printStackTrace();
			    success=false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			success=false;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			success=false;
		} finally {
			try {
				this.fiStream.close();
			} catch (IOException e) {
			}
		}
		return success;
	}
 	
	/**
	 * Returns the Project_Name element at the given document-order index, or null when there is no
	 * document or the index is past the end.
	 */
	public Node getDrumkit(int drumkit){
		
		if(doc!=null){
			settings = doc.getElementsByTagName("Project_Name");
			return settings.item(drumkit);
		}
		return null;
	}
	
	public void saveProject(DrumKit engineDrumkit, HitStack hitStack,
			String projectName) { //save to doc
		
		if (doc != null) {
			// Adds or replaces the named project, then bumps the open counter and stores it under
			// App_settings/Opened: a counter of 3 is written as "4". The whole document is then
			// rewritten to disk.
			doc=XmlHelper.saveProject(root, doc,  engineDrumkit, hitStack, projectName, EngineData.myPlayback.BPM) ;
			// open count loads + 1
			timesOpened++;
			// add important settings
			XmlHelper.addIfNotThere(doc, "App_settings");
			XmlHelper.addOrReplace(doc, "App_settings", "Opened",
					Integer.toString(timesOpened));
			// save as the doc
			writeXMLFile(myFilename);
		}
	}

	/**
	 * Index 0 is always listed as "Default Settings" whatever its stored name, so the loop starts
	 * at 1. The name of each later project is the text node that XmlHelper.saveProject places
	 * first inside Project_Name.
	 */
	public ArrayList getProjectList() {
	ArrayList<String> listItems = new ArrayList<String>();
		if (doc != null) {

			settings = doc.getElementsByTagName("Project_Name");
			listItems.add("Default Settings");
			for (int i = 1; i < settings.getLength(); i++) {
				String listitem = settings.item(i).getFirstChild()
						.getTextContent();
				listItems.add(listitem);
			}
			return listItems;
		} else
			return null;
	}

		/**
		 * Needs an exact name match and returns the first matching Project_Name element, or null.
		 */
		public Node loadProject(String projectName) {
			if (doc != null) {

				String projectname;

				settings = doc.getElementsByTagName("Project_Name");

				for (int i = 0; i < settings.getLength(); i++) {
					projectname = settings.item(i).getFirstChild()
							.getTextContent();
					if (projectName.contentEquals(projectname)) {
						// found project!
						return settings.item(i);
					}
				}

			}
			return null;
		}

		/**
		 * Removes a matching project from the in-memory document only; nothing reaches disk until
		 * a later write.
		 */
		public void removeProject(String projectName) {
			if (doc != null) {

				String projectname;

				settings = doc.getElementsByTagName("Project_Name");

				for (int i = 0; i < settings.getLength(); i++) {
					projectname =settings.item(i).getFirstChild().getTextContent();
					if (projectName.contentEquals(projectname)) {
						// found project!
						settings.item(i)
						.getParentNode().removeChild(settings.item(i));
					}
				}
			}
		}
		
		public int timesLoaded(){
			return timesOpened;
		}
		
		/**
		 * Reads the bundled demo5.xml asset line by line and joins the lines without separators.
		 */
		public static String openAssetFile(Context ctx)  {
	        BufferedReader br = null;
			try {
				br = new BufferedReader(new InputStreamReader(ctx.getAssets().open("demo5.xml")));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
	        String data = "";
	        StringBuffer sout = new StringBuffer();
	        
			try {
				while ((data = br.readLine()) != null) {
				     sout.append(data);
				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        return sout.toString();

	    }
	
		public Node loadDemoSong() {
	
			Document demoDoc = loadDemoDoc(openAssetFile(myContext));
		    
		    if (demoDoc != null) {
		
		    String projectname;
		
		    settings = demoDoc.getElementsByTagName("Project_Name");
		
		for (int i = 0; i < settings.getLength(); i++) {
		    	projectname = settings.item(i).getFirstChild().getTextContent();
		    	// Matches by substring, so any project name containing "demo-song" qualifies and
		    	// the first one in document order is returned.
		    	if (projectname.contains("demo-song")) {
		    	// found project!
		    	return settings.item(i);
		}
		
		}
		
		}
		return null;
	}
	
		private Document loadDemoDoc(String totaldoc) {
		Document doc = null;
			// Removing every space changes text content too: a value such as "Snare Drum" is
			// parsed as "SnareDrum".
			String s=totaldoc.replaceAll(" ", "");
		    s = s.trim();		    	
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		try {
		    db = dbf.newDocumentBuilder();
		    InputSource is = new InputSource();
		    is.setCharacterStream(new StringReader(s));
		    doc = db.parse(is);
		} catch (ParserConfigurationException e) {
			Log.e("Error: ", e.getMessage());
			} catch (SAXException e) {
		    Log.e("Error: ", e.getMessage());            
			} catch (IOException e) {
				Log.e("Error: ", e.getMessage());
			}
		
		// Stays null when the string cannot be parsed, and loadDemoSong then returns null.
		return doc;
		
		}

}
