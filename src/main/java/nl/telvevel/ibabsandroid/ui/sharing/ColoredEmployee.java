package nl.telvevel.ibabsandroid.ui.sharing;

import java.io.Serializable;

import nl.telvevel.ibabsandroid.domain.annotation.Color;
import nl.telvevel.ibabsandroid.domain.employee.Employee;

/**
 * An employee chosen in the shared annotation dialog, with the colour his annotations are drawn
 * in (an ARGB int as the dialog's colour list holds it).
 */
public class ColoredEmployee implements Serializable {
    /**
     * Fixed so serialized instances stay readable while the fields keep their types.
     */
    static final long serialVersionUID = 1L;

    private final int argbColor;
    private final Employee employee;

    public ColoredEmployee(int argbColor, Employee employee) {
        this.argbColor = argbColor;
        this.employee = employee;
    }

    public Employee getEmployee() {
        return employee;
    }

    public Color getColor() {
        // The alpha byte is dropped: 0x80FF0000 gives red 255, green 0, blue 0.
        return new Color(android.graphics.Color.red(argbColor), android.graphics.Color.green(argbColor),
                android.graphics.Color.blue(argbColor));
    }
}
