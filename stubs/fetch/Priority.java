// Stand-in for the Fetch2 download library (not served by the registry): a request's priority.
package fetch;

public enum Priority { LOW, NORMAL, HIGH }
