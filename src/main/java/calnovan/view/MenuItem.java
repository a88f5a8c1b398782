package calnovan.view;

/**
 * Immutable pair of a display name and a command string; toString gives, for example,
 * "MenuItem[name=Zoom,cmd=zoom]".
 */
public class MenuItem {
    private String name = "";

    private String cmd = "";

    public MenuItem(String name, String cmd) {
        this.name = name;
        this.cmd = cmd;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(50);
        sb.append("MenuItem[").append("name=").append(name).append(",cmd=").append(cmd).append("]");
        return sb.toString();
    }

    public String getCommand() {
        return cmd;
    }

    public String getName() {
        return name;
    }

}
