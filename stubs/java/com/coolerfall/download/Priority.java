// Stand-in for a download manager that no registry serves: a small working replacement under the
// library's names, with the members that the app calls. This is the priority of a request.
package com.coolerfall.download;

public enum Priority {
    HIGH
}
