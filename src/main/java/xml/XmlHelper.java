/*
 * Writes and edits the DOM layout used for drum projects and settings. saveProject turns a drum
 * kit and hit stack into a Project_Name element holding the project name as its first text node,
 * followed by Drumkit, Hitstack, TotalTime and bpm children, and it either replaces an existing
 * project of the same name or appends a new one under the document's first child. getBPM reads the
 * bpm value back. The addOrReplace and addIfNotThere methods maintain single-valued setting
 * elements.
 */
package xml;

import android.util.Log;

import nz.co.ma.drum_r.drums.DrumKit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sound.HitStack;

public class XmlHelper {

	public static Document saveProject(Node root, Document doc,
			DrumKit engineDrumkit, HitStack hitStack, String projectName, int bpm) {
		Node mysetting, myDrum, name, hit, drumKitNode, hitStackNode;
		Element element;
		NodeList nodelist = doc.getElementsByTagName("Project_Name");
		Node tempNode;
		// check if it already exists before adding

		boolean projectThere = false;
		Node oldProject = null;
		// The loop does not stop at a match, so if two projects share a name, the last one becomes
		// oldProject.
		for (int i = 0; i < nodelist.getLength(); i++) {
			if (nodelist.item(i).getFirstChild().getTextContent()
					.compareTo(projectName) == 0) {
				Log.d("XmlHelper", "Found Project");
				projectThere = true;
				oldProject = nodelist.item(i);
			}
		}
		// add new node to doc
		if (projectThere) {
			Log.d("XmlHelper", "projectThere replaceing it");
			// replace the existing project node

			mysetting = doc.createElement("Project_Name");
			tempNode = oldProject.getParentNode();
			// The replacement takes the old project's position among its siblings, so indices used
			// by getDrumkit and getProjectList keep their order.
			tempNode.replaceChild(mysetting, oldProject);

			name = mysetting;
			// The name is set before any child elements are appended, so it becomes the first
			// child text node that readers use as the project name.
			name.setTextContent(projectName);
			drumKitNode = doc.createElement("Drumkit");
			name.appendChild(drumKitNode);

			hitStackNode = doc.createElement("Hitstack");
			name.appendChild(hitStackNode);

			element = doc.createElement("TotalTime");
			name.appendChild(element);
			element.setTextContent(Double.toString(hitStack.getTotalTime()));

			element = doc.createElement("bpm");
			name.appendChild(element);
			element.setTextContent(Integer.toString(bpm));
		} else {
			// New projects go under the document's first child, the Root element, and so come
			// after every existing project.
			tempNode = doc.getFirstChild();
			mysetting = doc.createElement("Project_Name");
			tempNode.appendChild(mysetting);

			name = mysetting;
			name.setTextContent(projectName);
			drumKitNode = doc.createElement("Drumkit");
			name.appendChild(drumKitNode);

			hitStackNode = doc.createElement("Hitstack");
			name.appendChild(hitStackNode);

			//total time
			element = doc.createElement("TotalTime");
			name.appendChild(element);
			element.setTextContent(Double.toString(hitStack.getTotalTime()));

			//bpm
			element = doc.createElement("bpm");
			name.appendChild(element);
			element.setTextContent(Integer.toString(bpm));
		}

		// Drumkit stuff
		for (int i = 0; i < engineDrumkit.drums.size(); i++) {
			myDrum = doc.createElement("Drum");
			drumKitNode.appendChild(myDrum);

			// name
			element = doc.createElement("Name");
			myDrum.appendChild(element);
			element.setTextContent(engineDrumkit.drums.get(i).name);
			// xpos
			element = doc.createElement("xpos");
			myDrum.appendChild(element);
			element.setTextContent(Double.toString(engineDrumkit.drums.get(i).xpos));
			// ypos
			element = doc.createElement("ypos");
			myDrum.appendChild(element);
			element.setTextContent(Double.toString(engineDrumkit.drums.get(i).ypos));

			// radius
			element = doc.createElement("radius");
			myDrum.appendChild(element);
			element.setTextContent(Double.toString(engineDrumkit.drums.get(i).radius));
			// graphic
			element = doc.createElement("graphic");
			myDrum.appendChild(element);
			element.setTextContent(engineDrumkit.drums.get(i).myGraphic);
			// sound file
			element = doc.createElement("sound_file");
			myDrum.appendChild(element);
			element.setTextContent(engineDrumkit.drums.get(i).soundFile);
			// tunning
			element = doc.createElement("tunning");
			myDrum.appendChild(element);
			element.setTextContent(Double.toString(engineDrumkit.drums.get(i).tuning));
			// pitchVariation
			element = doc.createElement("pitch_variation");
			myDrum.appendChild(element);
			element.setTextContent(Boolean.toString(engineDrumkit.drums.get(i).pitchVariation));
			// randomVariation
			element = doc.createElement("random_variation");
			myDrum.appendChild(element);
			element.setTextContent(Boolean.toString(engineDrumkit.drums.get(i).randomVariation));
			// volume
			element = doc.createElement("volume");
			myDrum.appendChild(element);
			element.setTextContent(Double.toString(engineDrumkit.drums.get(i).volume));
			// sensitivity
			element = doc.createElement("sensitivity");
			myDrum.appendChild(element);
			element.setTextContent(Double.toString(engineDrumkit.drums.get(i).sensitivity));
		}

		// hitstack stuff
		for (int i = 0; i < hitStack.hits.size(); i++) {
			hit = doc.createElement("Hit");
			hitStackNode.appendChild(hit);
			// soundName
			element = doc.createElement("SoundName");
			hit.appendChild(element);
			element.setTextContent(hitStack.hits.get(i).soundName);
			// volume
			element = doc.createElement("Volume");
			hit.appendChild(element);
			element.setTextContent(Float.toString(hitStack.hits.get(i).volume));
			// pitch
			element = doc.createElement("Pitch");
			hit.appendChild(element);
			element.setTextContent(Float.toString(hitStack.hits.get(i).pitch));
			// time
			element = doc.createElement("StartTime");
			hit.appendChild(element);
			element.setTextContent(Long.toString(hitStack.hits.get(i).time()));
			// drumname
			element = doc.createElement("DrumName");
			hit.appendChild(element);
			element.setTextContent(hitStack.hits.get(i).drumName);
		}
		
		
		return doc;

	}
	
	/**
	 * Checks only the direct children of the node for an element named bpm and parses its text,
	 * for example "120" gives 120. Returns 0 for a null node or when no bpm child is present.
	 */
	public static int getBPM(Node node){
		int bpm=0;
		if(node!=null){
		NodeList mainNodes = node.getChildNodes();
		for(int i=0;i<mainNodes.getLength();i++){
			Log.d("XMLHeler", "mainNodes.item(i)"+mainNodes.item(i).getNodeName());
			if(mainNodes.item(i).getNodeName().contentEquals("bpm")){
				return Integer.parseInt(mainNodes.item(i).getTextContent());
			}
		}
		}
		return bpm;
	}
	
	
	/**
	 * The first element with this tag anywhere in the document is replaced by a new empty element,
	 * which drops its old children; when none exists, the new element is appended to the root. A
	 * null text leaves the element empty.
	 */
	public static void addOrReplace(Document doc, String tag, String text) {

		if (doc != null) {
			// create new node
			Node mysetting;
			Node name;
			Node root = null;

			// check already there
			NodeList nodelist = doc.getElementsByTagName(tag);

			if (nodelist.getLength() > 0) {
				Log.d("XMLHelper", "replacing tag" + tag);
				// replace the existing node
				Node oldNode = nodelist.item(0);
				mysetting = doc.createElement(tag);
				oldNode.getParentNode().replaceChild(mysetting, oldNode);
				name = mysetting;
				if (text != null)
					name.setTextContent(text);
			} else {
				Log.d("XMLHelper", "creating tag" + tag);
				root = doc.getFirstChild();
				mysetting = doc.createElement(tag);
				root.appendChild(mysetting);
				name = mysetting;
				if (text != null)
					name.setTextContent(text);
			}
		}
	}

	/**
	 * Expects at least one element named parent, because item(0) is used without a check. Only the
	 * direct children of that first parent are searched: a matching tag is swapped for a new
	 * element holding the text, otherwise one is appended, for example App_settings gaining Opened
	 * "4".
	 */
	public static void addOrReplace(Document doc, String parent, String tag,
			String text) {
		Node parentNode = null, mysetting, name, oldNode;

		// create new node
		Node root = null;

		// check already there
		NodeList nodelist = doc.getElementsByTagName(parent);
		Log.d("XMLHelper", "nodelist" + nodelist.getLength());
		Log.d("XMLHelper", "nodeName" + nodelist.item(0).getNodeName());

		boolean found = false;
		parentNode = nodelist.item(0);
		NodeList childrenNodesList = parentNode.getChildNodes();
		int i;
		for (i = 0; i < childrenNodesList.getLength(); i++) {
			// check for current tag.
			if (childrenNodesList.item(i).getNodeName().contentEquals(tag)) {
				found = true;
				Log.d("XmlHelper", "found Tag" + tag);
				break;
			}

		}

		if (found) {
			Log.d("XMLHelper", "replacing tag" + tag);
			// replace the existing child
			name = childrenNodesList.item(i);
			mysetting = doc.createElement(tag);
			oldNode = name.getParentNode();
			oldNode.replaceChild(mysetting, name);
			name = mysetting;
			if (text != null)
				name.setTextContent(text);
		} else {
			Log.d("XMLHelper", "SubSettings tag" + tag);
			root = doc.getElementsByTagName(parent).item(0);
			mysetting = doc.createElement(tag);
			root.appendChild(mysetting);
			name = mysetting;
			if (text != null)
				name.setTextContent(text);
		}

	}

	/**
	 * Appends an empty element to the root only when the tag occurs nowhere in the document, so it
	 * never creates a duplicate.
	 */
	public static void addIfNotThere(Document doc, String tag) {
		
		if (doc != null) {
			// create new node
			Node root;
			Node mysetting;

			// check already there
			NodeList nodelist = doc.getElementsByTagName(tag);

			if (nodelist.getLength() == 0) {
				Log.d("XMLHelper", "creating tag" + tag);
				root = doc.getFirstChild();
				mysetting = doc.createElement(tag);
				root.appendChild(mysetting);
			}
		}
	}
}
