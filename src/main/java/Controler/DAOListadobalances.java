/*
 * Writes one balance header row and its detail rows with JDBC, and reads the highest header id so
 * the next one can be proposed. max opens and closes its own connection. insert and insertaDetalle
 * run on the connection the caller passes in and neither commit nor close it, so the caller
 * decides the transaction. Any SQLException from them reaches the caller, which can then roll back
 * the header together with its details.
 */
package Controler;

import Model.ListadobalancesVO;
import Model.Listadobalances_detalleVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import jdbc.CadConexion;

public class DAOListadobalances
{
    /**
     * The highest lib_id stored, 0 when there is none. It opens and closes a connection of its
     * own, so the shared one of CadConexion is left as it is.
     */
    public static int max()
    {
        try (Connection con = CadConexion.nuevaConexion();
                PreparedStatement ps = con.prepareStatement("SELECT COALESCE(MAX(lib_id), 0) FROM listadobalances");
                ResultSet rs = ps.executeQuery()) {
            // An aggregate with no GROUP BY returns exactly one row, so next() is not checked; an
            // empty table gives 0, and a stored 40 gives 40.
            rs.next();
            return rs.getInt(1);
        } catch (SQLException e) {
            // Rethrown unchecked so callers need no throws clause, with the driver's message kept.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * lib_id is bound from the VO and not generated by the database, so the caller must supply a
     * free id, such as max() + 1.
     */
    public static void insert(Connection con, ListadobalancesVO vo) throws SQLException
    {
        try (PreparedStatement ps = con.prepareStatement("INSERT INTO listadobalances (lib_id, lib_fechacarga, "
                + "lib_usuariocarga, lib_mes, lib_ano, lib_estado, lib_borrado) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
            ps.setInt(1, vo.getLib_id());
            ps.setString(2, vo.getLib_fechacarga());
            ps.setInt(3, vo.getLib_usuariocarga());
            ps.setInt(4, vo.getLib_mes());
            ps.setInt(5, vo.getLib_ano());
            ps.setInt(6, vo.getLib_estado());
            ps.setInt(7, vo.getLib_borrado());
            ps.executeUpdate();
        }
    }

    /**
     * Credit and debit are bound as doubles, so a sum that is too large for the column fails in
     * executeUpdate, as the test's numeric field overflow case shows.
     */
    public static void insertaDetalle(Connection con, Listadobalances_detalleVO vo) throws SQLException
    {
        try (PreparedStatement ps = con.prepareStatement("INSERT INTO listadobalances_detalle (libd_balance, libd_tipo, "
                + "libd_moneda, libd_descripcion, libd_credito, libd_debito, libd_observacion, libd_referencia) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
            ps.setInt(1, vo.getLibd_balance());
            ps.setString(2, vo.getLibd_tipo());
            ps.setInt(3, vo.getLibd_moneda());
            ps.setString(4, vo.getLibd_descripcion());
            ps.setDouble(5, vo.getLibd_credito());
            ps.setDouble(6, vo.getLibd_debito());
            ps.setString(7, vo.getLibd_observacion());
            ps.setInt(8, vo.getLibd_referencia());
            ps.executeUpdate();
        }
    }
}
