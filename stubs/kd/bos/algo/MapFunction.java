// Stand-in for the host platform's DataSet map function: one row in, one row of the result meta out.
package kd.bos.algo;

import java.io.Serializable;

public abstract class MapFunction implements Serializable {

    public abstract Object[] map(Row row);

    public abstract RowMeta getResultRowMeta();
}
