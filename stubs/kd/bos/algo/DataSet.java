// Stand-in for the host platform's DataSet: a one-pass set of rows; reading (or deriving from) it consumes it.
package kd.bos.algo;

public interface DataSet {

    RowMeta getRowMeta();

    boolean hasNext();

    Row next();

    /** An independent set of the rows not yet read; this set stays as it is. */
    DataSet copy();

    /** Rows matching a filter expression in QFilter's grammar, with column aliases as properties. */
    DataSet filter(String expr);

    /** This set's rows followed by the other's, matched by column position. */
    DataSet union(DataSet other);

    /** The rows without repeats (equal values in every column). */
    DataSet distinct();

    /** Rows {@code f.map(row)} under {@code f.getResultRowMeta()}. */
    DataSet map(MapFunction f);

    void close();
}
