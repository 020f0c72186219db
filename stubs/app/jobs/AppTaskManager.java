// Stand-in for the obnovia ad SDK's job manager; only its single instance is asked for.
package app.jobs;

public class AppTaskManager {
    public static final AppTaskManager instance = new AppTaskManager();

    public static AppTaskManager getInstance() {
        return instance;
    }
}
