/*
 * Pairs a time in milliseconds with an action code and a track number, and renders the triple as a
 * small XML fragment or as a readable line. The type is meant to be one of the TASK_ constants,
 * but nothing here checks it, so any int is stored as given.
 */
package trackdatabase.core;

/**
 * This class represents a pair of time and task
 * used for instance to set fadings
 */
public class Task {

	public static final int TASK_LOAD = 0;
	public static final int TASK_PLAY = 1;
    public static final int TASK_STOP = 2;

    public static final int TASK_VOLUME_UP = 3;
    public static final int TASK_VOLUME_DOWN = 4;
    public static final int TASK_VOLUME_ZERO = 5;
	
	private long taskTime;
	private int taskType;
	private int taskTrack;
	
	public Task(long taskTime, int taskType, int taskTrack) {
		this.setTaskTime(taskTime);
		this.setTaskType(taskType);
		this.setTaskTrack(taskTrack);
	}
	
	public String toXML() {
        String s;        
        // All three values are numbers, so no escaping is applied; each fragment ends with CRLF so
        // several can be appended one per line.
        s = "<task><tasktime>" + this.taskTime + "</tasktime>";
        s += "<tasktype>" + this.taskType + "</tasktype>";
        s += "<tasktrack>" + this.taskTrack + "</tasktrack>";
        s += "</task>\r\n";
        return s;
	}
	
	@Override
	public String toString() {
		// An unknown type code yields null here, and string concatenation then starts the text
		// with "null".
		String s = getTaskTypeDesc(this.taskType);
		s += " @" + this.taskTime + "ms ";
		s += " on track : " + this.taskTrack;				
		return s;
	}

	public long getTaskTime() {
		return taskTime;
	}
	
	public void setTaskTime(long taskTime) {
		this.taskTime = taskTime;
	}
	
	public int getTaskType() {
		return taskType;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}
	
	public int getTaskTrack() {
		return taskTrack;
	}

	public void setTaskTrack(int taskTrack) {
		this.taskTrack = taskTrack;
	}

	/**
	 * Maps each TASK_ constant to its own name, e.g. 4 gives "TASK_VOLUME_DOWN"; any other value
	 * returns null.
	 */
	private String getTaskTypeDesc(int type){
		if (type==Task.TASK_LOAD) return "TASK_LOAD";
		else if (type==Task.TASK_PLAY) return "TASK_PLAY";
						else if (type==Task.TASK_STOP) return "TASK_STOP";
						
						else if (type==Task.TASK_VOLUME_UP) return "TASK_VOLUME_UP";						
						else if (type==Task.TASK_VOLUME_DOWN) return "TASK_VOLUME_DOWN";						
						else if (type==Task.TASK_VOLUME_ZERO) return "TASK_VOLUME_ZERO";						
						
						else return null;
	}
}
