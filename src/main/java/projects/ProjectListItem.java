/*
 * Holds one load-list row's project name and index, and can remove same-named projects from the
 * engine's project list.
 */
package projects;

import android.widget.ImageButton;

import java.util.Iterator;

import nz.co.ma.drum_r.EngineData;

/**
 * One row of the load list: a project's name and its position. Load also says whether it is a
 * preset (the demo song and the default settings); the adapter tells those by position.
 */
public class ProjectListItem {

	private final EngineData myEngineData;
	private final String name;
	private final int num;
	public ImageButton deleteButton;

	ProjectListItem(EngineData engine, String name, int num, boolean preset) {
		this.myEngineData = engine;
		this.name = name;
		this.num = num;
	}

	public String getName() {
		return name;
	}

	public int getNum() {
		return num;
	}

	/**
	 * Drops the in-memory copy of this project, if the engine holds one.
	 */
	public void removePreset() {
		// The iterator's remove avoids a ConcurrentModificationException; every project whose name
		// matches exactly is dropped, not just the first.
		Iterator<Project> it = myEngineData.myProjects.projects.iterator();
		while (it.hasNext()) {
			if (it.next().getName().contentEquals(name))
				it.remove();
		}
	}
}
