package projects;

import android.widget.ImageButton;

import java.util.Iterator;

import nz.co.ma.drum_r.EngineData;

/**
 * One row of the load list: a project's name, its position, and whether it is a preset (the demo
 * song and the default settings).
 */
public class ProjectListItem {

	private final EngineData myEngineData;
	private final String name;
	private final int num;
	private boolean preset;
	public ImageButton deleteButton;

	ProjectListItem(EngineData engine, String name, int num, boolean preset) {
		this.myEngineData = engine;
		this.name = name;
		this.num = num;
		this.preset = preset;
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
		preset = false;
		Iterator<Project> it = myEngineData.myProjects.projects.iterator();
		while (it.hasNext()) {
			if (it.next().getName().contentEquals(name))
				it.remove();
		}
	}
}
