// Stand-in for the host platform's page cache: string values by key.
package kd.bos.form;

public interface IPageCache {

    String get(String key);
}
