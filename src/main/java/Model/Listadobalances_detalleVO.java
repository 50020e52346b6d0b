/*
 * Immutable value for one listadobalances_detalle row. All eight fields are set only by the
 * constructor and then read by DAOListadobalances.insertaDetalle; it has no setters.
 */
package Model;

public class Listadobalances_detalleVO
{
    /**
     * Holds the lib_id of the header it belongs to; in the test both detail rows carry 1 for
     * header 1.
     */
    private int libd_balance;
    private String libd_tipo;
    private int libd_moneda;
    private String libd_descripcion;
    /**
     * A binary double; the column it is written to shows 1500.5 as 1500.50.
     */
    private double libd_credito;
    private double libd_debito;
    private String libd_observacion;
    private int libd_referencia;

    /**
     * The parameter order is the same as insertaDetalle's column order, so positional values can
     * be matched one to one.
     */
    public Listadobalances_detalleVO(int libd_balance, String libd_tipo, int libd_moneda, String libd_descripcion,
            double libd_credito, double libd_debito, String libd_observacion, int libd_referencia)
    {
        this.libd_balance = libd_balance;
        this.libd_tipo = libd_tipo;
        this.libd_moneda = libd_moneda;
        this.libd_descripcion = libd_descripcion;
        this.libd_credito = libd_credito;
        this.libd_debito = libd_debito;
        this.libd_observacion = libd_observacion;
        this.libd_referencia = libd_referencia;
    }

    public int getLibd_balance() {
        return libd_balance;
    }

    public String getLibd_tipo() {
        return libd_tipo;
    }

    public int getLibd_moneda() {
        return libd_moneda;
    }

    public String getLibd_descripcion() {
        return libd_descripcion;
    }

    public double getLibd_credito() {
        return libd_credito;
    }

    public double getLibd_debito() {
        return libd_debito;
    }

    public String getLibd_observacion() {
        return libd_observacion;
    }

    public int getLibd_referencia() {
        return libd_referencia;
    }
}
