/*
 * Reads framed responses from a device over a pair of byte streams and turns each into a typed
 * response object. A frame is found by discarding bytes up to SYN, collecting bytes through ETB,
 * then reading two CRC bytes. The CRC-16 of the collected bytes, ETB included, must match before
 * ACK is written back. getResponse repeats reads, skipping frames whose first three characters are
 * NTM, and picks a response class from those three characters. Every wait rests on polling in get,
 * and the timeout from setTimeOut governs the SYN and ETB waits until returnToDefaultTimeOut
 * restores 30 seconds.
 */
package stone.providers.commands;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import stone.logger.StoneLogger;
import stone.providers.commands.cke.CkeResponseCommand;
import stone.providers.commands.clo.CloResponseCommand;
import stone.providers.commands.dsp.DspResponseCommand;
import stone.providers.commands.fnc.FncResponseCommand;
import stone.providers.commands.gcr.GcrResponseCommand;
import stone.providers.commands.gdu.GduResponseCommand;
import stone.providers.commands.gen.GenResponseCommand;
import stone.providers.commands.gin.GinResponseCommand;
import stone.providers.commands.goc.GocResponseCommand;
import stone.providers.commands.gpn.GpnResponseCommand;
import stone.providers.commands.lfc.LfcResponseCommand;
import stone.providers.commands.lfe.LfeResponseCommand;
import stone.providers.commands.lfi.LfiResponseCommand;
import stone.providers.commands.lfr.LfrResponseCommand;
import stone.providers.commands.opn.OpnResponseCommand;
import stone.providers.commands.prt.PrtResponseCommand;
import stone.providers.commands.rmc.RmcResponseCommand;
import stone.providers.commands.tle.TleResponseCommand;
import stone.providers.commands.tli.TliResponseCommand;
import stone.providers.commands.tlr.TlrResponseCommand;

public class CommandReader {

    /**
     * Single-byte ASCII control codes exchanged with the device: ACK confirms a good frame, EOT
     * answers an abort, ETB ends a frame's body and CAN requests an abort.
     */
    private static final int ACK = 0x06;
    private static final int EOT = 0x04;
    private static final int ETB = 0x17;
    private static final int CAN = 0x18;

    /**
     * SYN marks the start of a frame; skipUntil discards any bytes that come before it.
     */
    private static final int SYN = 0x16;
    /**
     * Milliseconds per second, since every deadline here is built from System.currentTimeMillis.
     * It is static and not final, so changing it affects every instance.
     */
    private static int SECOND = 1000;

    private final StoneLogger logger = StoneLogger.getLogger("CommandReader");

    private InputStream inputStream;
    private OutputStream outputStream;

    /**
     * Timeout in milliseconds for the SYN and ETB waits in read; the two CRC bytes wait at most
     * SECOND each, whatever this holds.
     */
    private int timeOut;
    /**
     * Fixed at 30000 ms by the constructor; returnToDefaultTimeOut copies it back into timeOut.
     */
    private int defaultTimeout;

    public CommandReader(InputStream inputStream, OutputStream outputStream) {
        this.defaultTimeout = SECOND * 30;
        this.timeOut = this.defaultTimeout;
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    /**
     * Affects only later reads. With zero or a negative value the SYN wait gives up almost at once
     * and read throws IOException "Timeout".
     */
    public void setTimeOut(int time) {
        this.timeOut = time;
    }

    public void returnToDefaultTimeOut() {
        this.timeOut = this.defaultTimeout;
    }

    /**
     * Blocks until a non-NTM frame arrives and returns its typed response, or null for an id that
     * matches no case in the switch. Any IOException from read propagates. passwordListener may be
     * null.
     */
    public CommandResponseAbstract getResponse(PasswordListenerInterface passwordListener) throws IOException {
        String response;
        boolean sensitiveLog = false;
        logger.trace("getResponse()");
        while (true) {
            response = this.read();
            // A body shorter than three characters makes substring throw
            // StringIndexOutOfBoundsException, which escapes getResponse unchecked.
            String commandId = response.substring(0, 3);
            // Only NTM frames containing that exact text call showProgress; every NTM frame is
            // then dropped and the loop reads the next frame.
            if (commandId.equals("NTM") && (passwordListener != null) && (response.contains("AGUARDE A SENHA"))) {
                passwordListener.showProgress();
            }
            // This test is case-sensitive while the switch upper-cases the id, so a lower-case ntm
            // reaches the switch, matches no case and returns null.
            if (!commandId.equals("NTM")) {
                logger.debug("CMD_ID = {}", commandId);
                CommandResponseAbstract commandResponse = null;

                switch (commandId.toUpperCase()) {
                    case ("GEN"):
                        commandResponse = new GenResponseCommand(response);
                        break;
                    case ("OPN"):
                        commandResponse = new OpnResponseCommand(response);
                        break;
                    case ("LFI"):
                        commandResponse = new LfiResponseCommand(response);
                        break;
                    case ("PRT"):
                        commandResponse = new PrtResponseCommand(response);
                        break;
                    case ("LFE"):
                        commandResponse = new LfeResponseCommand(response);
                        break;
                    case ("LFR"):
                        commandResponse = new LfrResponseCommand(response);
                        break;
                    case ("LFC"):
                        commandResponse = new LfcResponseCommand(response);
                        break;
                    case ("TLE"):
                        commandResponse = new TleResponseCommand(response);
                        break;
                    case ("CKE"):
                        commandResponse = new CkeResponseCommand(response);
                        break;
                    case ("FNC"):
                        commandResponse = new FncResponseCommand(response);
                        // FNC, GPN, GCR, RMC and GOC are the ids that set this flag, sending the
                        // full response text to logger.sensitive instead of logger.debug.
                        sensitiveLog = true;
                        break;
                    case ("TLR"):
                        commandResponse = new TlrResponseCommand(response);
                        break;
                    case ("CLO"):
                        commandResponse = new CloResponseCommand(response);
                        break;
                    case ("DSP"):
                        commandResponse = new DspResponseCommand(response);
                        break;
                    case ("GIN"):
                        commandResponse = new GinResponseCommand(response);
                        break;
                    case ("GDU"):
                        commandResponse = new GduResponseCommand(response);
                        break;
                    case ("TLI"):
                        commandResponse = new TliResponseCommand(response);
                        break;
                    case ("GPN"):
                        commandResponse = new GpnResponseCommand(response);
                        sensitiveLog = true;
                        break;
                    case ("GCR"):
                        commandResponse = new GcrResponseCommand(response);
                        sensitiveLog = true;
                        break;
                    case ("RMC"):
                        commandResponse = new RmcResponseCommand(response);
                        sensitiveLog = true;
                        break;
                    case ("GOC"):
                        commandResponse = new GocResponseCommand(response);
                        sensitiveLog = true;
                        break;
                }

                if (sensitiveLog) {
                    logger.sensitive("COMMAND_RESPONSE = {}", response);
                } else {
                    logger.debug("COMMAND_RESPONSE = {}", response);
                }
                logger.trace("getResponse");

                return commandResponse;
            }
        }
    }

    /**
     * Reads one frame and returns its body without the trailing ETB, decoded with the platform
     * default charset. It throws IOException on a missing SYN, missing ETB, missing CRC byte or
     * CRC mismatch, and sends no ACK in those cases.
     */
    private String read() throws IOException {
        logger.trace("read()");
        try {
            if (!this.skipUntil(SYN, this.timeOut)) {
                throw new IOException("Timeout");
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (!this.readUntil(ETB, this.timeOut, baos)) {
                throw new IOException("Incomplete frame");
            }
            // The CRC follows ETB as two raw bytes, high byte first; get returns -1 when its one
            // second passes with nothing buffered.
            int msb = this.get(SECOND);
            if (msb < 0) {
                throw new IOException("Incomplete frame");
            }
            int lsb = this.get(SECOND);
            if (lsb < 0) {
                throw new IOException("Incomplete frame");
            }
            byte[] response = baos.toByteArray();
            // The checksum covers every collected byte including ETB, but not SYN, which skipUntil
            // consumed without storing. If the collected bytes were just 0x01 the result would be
            // 0x1021, so msb must be 0x10 and lsb 0x21.
            int crc16 = this.crc16(response, 0, response.length);
            if (crc16 != ((msb << 8) + lsb)) {
                logger.error("CRC check fail");
                throw new IOException("CRC check fail");
            }
            // ACK is written only after the CRC matches.
            this.put(ACK);
            // length - 1 drops the ETB that readUntil stored as the last byte.
            String value = new String(response, 0, response.length - 1);
            logger.sensitive("read = {}", value);
            logger.sensitive("read");

            return value;
        } catch (Exception e) {
            logger.error("error on read command", e);
            throw e;
        }
    }

    /**
     * Same wait as readUntil but with no buffer, so bytes up to and including the terminator are
     * consumed and discarded.
     */
    boolean skipUntil(int until, int timeout) throws IOException {
        return this.readUntil(until, timeout, null);
    }

    /**
     * Writes each byte, terminator included, into baos when it is not null, and returns true on
     * the terminator or false once the deadline passes. Each get may itself wait up to timeout and
     * the deadline is checked only between reads, so one call can take close to twice timeout.
     */
    boolean readUntil(int until, int timeout, ByteArrayOutputStream baos) throws IOException {
        logger.trace("readUntil(terminator = {}, timeout = {})", until, timeout);
        // This local deadline shadows the field timeOut.
        long timeOut = System.currentTimeMillis() + timeout;
        while (System.currentTimeMillis() <= timeOut) {
            int c = this.get(timeout);
            // -1 means get timed out; the loop rechecks the deadline rather than failing.
            if (c < 0) {
                continue;
            }
            if (baos != null) {
                baos.write(c);
            }
            if (c == until) {
                return true;
            }
        }
        logger.trace("readUntil");

        return false;
    }

    void put(int c) throws IOException {
        this.outputStream.write(c);
    }

    /**
     * CRC-16 with polynomial 0x1021, initial value 0, most significant bit first and no final XOR,
     * the parameters known as CRC-16/XMODEM. Each byte is moved to bits 15..8 and only bit 15 of
     * crc ^ b is tested, so sign extension of negative bytes and bits that crc gains above bit 15
     * never reach the masked result. Example: byte 0x01 leaves crc at 0 for seven shifts, then the
     * eighth sets bit 15 of b and crc becomes 0x1021.
     */
    int crc16(byte[] array, int offset, int length) {
        logger.trace("crc16()");
        int poly = 0x1021;
        int crc = 0;
        for (int i = 0; i < length; i++) {
            int b = array[offset + i];
            b *= 256;
            for (int j = 0; j < 8; j++) {
                if (((crc ^ b) & 0x8000) != 0) {
                    crc = (crc << 1) ^ poly;
                } else {
                    crc <<= 1;
                }
                b <<= 1;
            }
        }
        logger.trace("crc16");

        return crc & 0xffff;
    }

    /**
     * Polls available() every 25 ms and returns one byte as 0..255 once any is buffered, or -1
     * when the deadline passes. An interrupt during the sleep is logged and polling continues;
     * catching InterruptedException leaves the thread's interrupt status cleared.
     */
    int get(int timeout) throws IOException {
        long timeOut = System.currentTimeMillis() + timeout;
        int ret = -1;
        while (System.currentTimeMillis() <= timeOut) {
            if (this.inputStream.available() > 0) {
                ret = this.inputStream.read();
                return ret;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException ex) {
                logger.error("error on command", ex);
            }
        }

        return ret;
    }

    /**
     * Sends CAN and waits two seconds for EOT, discarding other bytes, for up to three attempts.
     * The first EOT ends the loop, and a third failed attempt throws IOException.
     */
    public void abort() throws IOException {
        logger.trace("abort()");
        for (int i = 1; i <= 3; i++) {
            this.put(CAN);
            boolean isEot = this.skipUntil(EOT, SECOND * 2);
            logger.sensitive("abort() - try = {} Is EOT = {}", i, isEot);
            if (!isEot && i == 3) {
                throw new IOException("Invalid response for PP_Abort");
            }
            if (isEot) {
                logger.sensitive("abort() - Get EOT, attempt: {}", i);
                break;
            }
        }
        logger.trace("abort");
    }

    /**
     * Replaces the stream that get polls; timeouts and other state are kept.
     */
    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * Replaces the stream that put writes ACK and CAN to.
     */
    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }
}
