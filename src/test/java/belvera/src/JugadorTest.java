/*
 * Player tests driven through Juego on the real screens. Each test starts a fresh midlet, reaches
 * a screen with key presses and checks the fields that screen exposes: the board, move counts,
 * popup state and the saved records. Level 1 and level 2 supply the known layouts the traces rely
 * on.
 */
package belvera.src;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Un test por cada trabajo del jugador (4 a 11), con las pantallas reales. */
public class JugadorTest {
    @Test
    public void menuDeLaSeleccionDeNivel() throws Exception {
        BelveRa belvera = Juego.iniciar();
        Juego.pulsar(belvera, Canvas.FIRE);
        ElegirNivel elegir = Juego.esperar(belvera, ElegirNivel.class);
        // Key 0 opens the selection's popup; from the top, its options are Continue, Main Menu and
        // Quit Game.
        Juego.teclear(belvera, Canvas.KEY_NUM0);
        assertTrue(elegir.bVerPopup);
        Juego.pulsar(belvera, Canvas.FIRE); //Continue
        assertFalse(elegir.bVerPopup);
        assertSame(elegir, belvera.display.getCurrent());
        Juego.teclear(belvera, Canvas.KEY_NUM0);
        Juego.pulsar(belvera, Canvas.DOWN, Canvas.FIRE); //Main Menu
        Juego.esperar(belvera, Menu.class);
        Juego.pulsar(belvera, Canvas.FIRE);
        Juego.esperar(belvera, ElegirNivel.class);
        Juego.teclear(belvera, Canvas.KEY_NUM0);
        Juego.pulsar(belvera, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE); //Quit Game
        assertNotSame(belvera, MIDletBridge.getCurrentMIDlet());
    }

    // nivel 2: puntero en (3,2), cajas en (3,3) y (3,4), almacenes en (3,5) y (3,6)
    @Test
    public void jugarMueveYEmpujaHastaMurosYCajas() throws Exception {
        BelveRa belvera = Juego.iniciar();
        Nivel nivel = Juego.jugar(belvera, 2);
        // RIGHT is refused because a second box stands behind the first; LEFT moves to column 1,
        // and the second LEFT hits a wall, so only one move counts.
        Juego.pulsar(belvera, Canvas.RIGHT); //caja detrás de caja
        assertEquals(0, nivel.movTotal);
        assertEquals(2, nivel.puntero_j);
        Juego.pulsar(belvera, Canvas.LEFT, Canvas.LEFT); //el segundo, contra el muro
        assertEquals(1, nivel.movTotal);
        assertEquals(1, nivel.puntero_j);
        // RIGHT, DOWN and RIGHT reach (4,3), and UP pushes the box at (3,3) to (2,3); the next
        // RIGHT pushes the box at (3,4) onto the store at (3,5), six moves in all.
        Juego.pulsar(belvera, Canvas.RIGHT, Canvas.DOWN, Canvas.RIGHT, Canvas.UP); //empuja la caja (3,3) arriba
        assertEquals(Nivel.CAJA, nivel.tablero[2][3]);
        assertEquals(Nivel.PUNTERO, nivel.tablero[3][3]);
        Juego.pulsar(belvera, Canvas.RIGHT); //empuja la caja (3,4) al almacén
        assertEquals(Nivel.CAJA_ALMACEN, nivel.tablero[3][5]);
        assertEquals(1, nivel.numCajasColocadas);
        assertEquals(6, nivel.movTotal);
    }

    @Test
    public void deshacerDevuelveElMovimientoYLaCaja() throws Exception {
        BelveRa belvera = Juego.iniciar();
        Nivel nivel = Juego.jugar(belvera, 2);
        int[][] inicial = Juego.copia(nivel.tablero);
        // FIRE undoes the last move; with none made, movTotal stays at 0.
        Juego.pulsar(belvera, Canvas.FIRE); //sin movimientos no hace nada
        assertEquals(0, nivel.movTotal);
        Juego.pulsar(belvera, Canvas.DOWN, Canvas.RIGHT);
        int[][] antesDelEmpuje = Juego.copia(nivel.tablero);
        Juego.pulsar(belvera, Canvas.UP, Canvas.FIRE);
        assertEquals(2, nivel.movTotal);
        assertTrue(Arrays.deepEquals(antesDelEmpuje, nivel.tablero));
        // Two presses undo RIGHT and DOWN, and the third finds nothing left, so the first board
        // and column 2 come back.
        Juego.pulsar(belvera, Canvas.FIRE, Canvas.FIRE, Canvas.FIRE);
        assertEquals(0, nivel.movTotal);
        assertTrue(Arrays.deepEquals(inicial, nivel.tablero));
        assertEquals(2, nivel.puntero_j);
    }

    @Test
    public void menuDelJuego() throws Exception {
        BelveRa belvera = Juego.iniciar();
        Nivel nivel = Juego.jugar(belvera, 1);
        // RIGHT pushes level 1's box off (2,3), so the restart can be seen to build a new Nivel
        // with the box back there and no moves.
        Juego.pulsar(belvera, Canvas.RIGHT);
        // In the game menu opened by key 0, each DOWN steps on to Restart Level, Change Level and
        // Main Menu, in that order.
        Juego.teclear(belvera, Canvas.KEY_NUM0);
        Juego.pulsar(belvera, Canvas.DOWN, Canvas.FIRE); //Restart Level
        Nivel nuevo = Juego.esperar(belvera, Nivel.class);
        assertNotSame(nivel, nuevo);
        assertEquals(0, nuevo.movTotal);
        assertEquals(Nivel.CAJA, nuevo.tablero[2][3]);
        Juego.teclear(belvera, Canvas.KEY_NUM0);
        Juego.pulsar(belvera, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE); //Change Level
        Juego.esperar(belvera, ElegirNivel.class);
        Juego.pulsar(belvera, Canvas.FIRE);
        Juego.esperar(belvera, Nivel.class);
        Juego.teclear(belvera, Canvas.KEY_NUM0);
        Juego.pulsar(belvera, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE); //Main Menu
        Juego.esperar(belvera, Menu.class);
    }

    @Test
    public void ventanasDeInformacionYMarcador() throws Exception {
        BelveRa belvera = Juego.iniciar();
        Nivel nivel = Juego.jugar(belvera, 1);
        // Each pair is a key and the popup type it must open; the popup image must be wider than
        // one pixel, and key 2 closes any of them.
        int[][] teclas = {{Canvas.KEY_NUM1, 1}, {Canvas.KEY_NUM7, 7}, {Canvas.KEY_NUM9, 9}, {Canvas.KEY_STAR, 12}};
        for (int[] tecla : teclas) {
            Juego.teclear(belvera, tecla[0]);
            assertTrue(nivel.bVerPopup);
            assertEquals(tecla[1], nivel.tipoPopup);
            assertTrue(nivel.popup_i.getWidth() > 1);
            Juego.teclear(belvera, Canvas.KEY_NUM2);
            assertFalse(nivel.bVerPopup);
        }
        // Key 3 toggles the scoreboard, which starts out shown.
        Juego.teclear(belvera, Canvas.KEY_NUM3);
        assertFalse(nivel.bVerMarcador);
        Juego.teclear(belvera, Canvas.KEY_NUM3);
        assertTrue(nivel.bVerMarcador);
    }

    @Test
    public void dialogoDeSalida() throws Exception {
        BelveRa belvera = Juego.iniciar();
        Nivel nivel = Juego.jugar(belvera, 1);
        // Key # opens popup type 13, whose options are Continue and Quit.
        Juego.teclear(belvera, Canvas.KEY_POUND);
        assertEquals(13, nivel.tipoPopup);
        Juego.pulsar(belvera, Canvas.FIRE); //Continue
        assertFalse(nivel.bVerPopup);
        assertSame(nivel, belvera.display.getCurrent());
        Juego.teclear(belvera, Canvas.KEY_POUND);
        Juego.pulsar(belvera, Canvas.DOWN, Canvas.FIRE); //Quit
        assertNotSame(belvera, MIDletBridge.getCurrentMIDlet());
    }

    // nivel 1: una caja a la derecha del puntero, dos celdas antes de su almacén
    @Test
    public void completarSinBatirElRecordPasaAlSiguienteNivel() throws Exception {
        BelveRa belvera = Juego.iniciar();
        Juego.jugar(belvera, 1);
        // The first completion, in two moves, sets the record, so FIRE on its popup leads to the
        // name screen.
        Juego.pulsar(belvera, Canvas.RIGHT, Canvas.RIGHT, Canvas.FIRE);
        guardarNombre(belvera, "Ana");
        // DOWN lowers the selected level from 2 back to 1, and FIRE plays it; four moves do not
        // beat the record of 2, so popup 20 appears and FIRE returns to the selection at level 2.
        Juego.pulsar(belvera, Canvas.DOWN, Canvas.FIRE);
        Nivel nivel = Juego.esperar(belvera, Nivel.class);
        Juego.pulsar(belvera, Canvas.UP, Canvas.DOWN, Canvas.RIGHT, Canvas.RIGHT);
        assertTrue(nivel.bVerPopup);
        assertEquals(20, nivel.tipoPopup); //LEVEL COMPLETED!
        Juego.pulsar(belvera, Canvas.FIRE);
        Juego.esperar(belvera, ElegirNivel.class);
        assertEquals(2, belvera.nivelActual);
        assertEquals(2, belvera.recordsNumMov[1]);
    }

    @Test
    public void nuevoRecordSeGuardaYSeLeeAlVolverAEmpezar() throws Exception {
        String home = System.getProperty("user.home");
        // user.home points at a new temporary folder and both launches use --rms file, so the
        // records last from one launch to the next; finally restores the old value.
        System.setProperty("user.home", Files.createTempDirectory("belvera").toString());
        try {
            BelveRa belvera = Juego.iniciar("--rms", "file");
            Nivel nivel = Juego.jugar(belvera, 1);
            Juego.pulsar(belvera, Canvas.RIGHT, Canvas.RIGHT);
            assertEquals(21, nivel.tipoPopup); //NEW RECORD!
            Juego.pulsar(belvera, Canvas.FIRE);
            guardarNombre(belvera, "Ana");
            assertEquals(2, belvera.nivelActual);
            Juego.teclear(belvera, Canvas.KEY_NUM0);
            Juego.pulsar(belvera, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE); //Quit Game

            // In startApp the second launch counts one stored record, and the level 1 shown by the
            // selection carries the saved moves, name and a timestamp.
            belvera = Juego.iniciar("--rms", "file");
            assertEquals(1, belvera.nivelesCompletados);
            Juego.pulsar(belvera, Canvas.FIRE);
            Juego.esperar(belvera, ElegirNivel.class);
            assertEquals(2, belvera.nivel.movRecord);
            assertEquals("Ana", belvera.nivel.nombreRecord);
            assertTrue(belvera.nivel.timestampRecord > 0);
        } finally {
            System.setProperty("user.home", home);
        }
    }

    /**
     * NombreRecord is a TextBox, not a Canvas, so pulsar cannot press its OK; the text is set and
     * commandAction is called directly, then the helper waits for the selection that follows.
     */
    private static void guardarNombre(BelveRa belvera, String nombre) throws Exception {
        NombreRecord pantalla = Juego.esperar(belvera, NombreRecord.class);
        pantalla.setString(nombre);
        pantalla.commandAction(new Command("OK", Command.OK, 1), pantalla);
        Juego.esperar(belvera, ElegirNivel.class);
    }
}
