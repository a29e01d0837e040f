// Stand-in for the Fetch2 download library (not served by the registry): the networks a request may use.
package fetch;

public enum NetworkType { ALL, WIFI_ONLY }
