package Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class utGen
{
    /**
     * Today's date as text dd/MM/yyyy, the form in which the database keeps dates.
     */
    public String fechaActual()
    {
        // A new formatter each call, since SimpleDateFormat is not thread-safe. The default time
        // zone decides the day.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }
}
