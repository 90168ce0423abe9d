// Stand-in for the host platform's decimal property, with its precision, scale and zero-show flag.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DecimalProp extends DynamicProperty {

    private final int precision;
    private final int scale;
    private final boolean zeroShow;

    public DecimalProp(String name, int precision, int scale, boolean zeroShow) {
        super(name, BigDecimal.class);
        this.precision = precision;
        this.scale = scale;
        this.zeroShow = zeroShow;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public boolean isZeroShow() {
        return zeroShow;
    }
}
