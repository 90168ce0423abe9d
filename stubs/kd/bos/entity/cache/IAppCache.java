// Stand-in for the host platform's application cache region.
package kd.bos.entity.cache;

public interface IAppCache {

    void remove(String key);
}
