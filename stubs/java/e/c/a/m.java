// Stand-in for a download manager that no registry serves: a small working replacement under the
// names that Mainactivity calls. This is the priority of a request.
package e.c.a;

public enum m {
    HIGH
}
