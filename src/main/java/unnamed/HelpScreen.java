/*
 * Help screen that loads a text resource, wraps it into lines by character count, and shows them
 * one page at a time. load must run before paint or onKey, because it builds the lines vector and
 * the page counts those methods read. paint draws the current page above a footer with the back
 * label and the page position.
 */
package unnamed;

import com.jamdat.tetris1.bluelava;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends BaseScreen
{
    public Vector lines;
    public int lineCount;
    public int linesPerPage;
    public int currentPage;
    public int pageCount;
    public int lineHeight;

    public final void load(Object arg)
    {
        loaded = true;
        lines = new Vector();

        try
        {
            InputStream inputStream = getClass().getResourceAsStream(Text.helpPath);
            StringBuffer strBuff = new StringBuffer(2048);
            InputStreamReader in = new InputStreamReader(inputStream);
            int ch;

            while ((ch = in.read()) != -1)
                strBuff.append((char)ch);

            in.close();

            String text = strBuff.toString();
            // Wrapping counts characters, not pixels: a 176-pixel width with 6-pixel characters
            // allows 29 per line.
            int maxChars = bluelava.getScreenWidth() / Fonts.bodyFont.charWidth;

            // Word-wrap the text into lines that fit the screen width
            int pos = 0;
            boolean hasNext = true;
            String word = "";

            while (hasNext)
            {
                String line = "";
                // Each line starts with the word that did not fit on the previous line.
                line = line + word;
                int lineLen = line.length();
                int wordLen = 0;
                boolean insideLine = true;
                boolean lineBreak = false;

                while (insideLine)
                {
                    word = "";
                    wordLen = 0;

                    // Reads one word and keeps its trailing space. The end of the text or a
                    // newline ends both the word and the line.
                    while (true)
                    {
                        try
                        {
                            ch = text.charAt(pos++);
                        }
                        catch (IndexOutOfBoundsException ex)
                        {
                            hasNext = false;
                            insideLine = false;
                            break;
                        }

                        if (ch == 10)
                        {
                            insideLine = false;
                            lineBreak = true;
                            break;
                        }

                        word = word + (char)ch;
                        wordLen++;

                        if (ch == 32)
                            break;
                    }

                    // A word that would pass maxChars is carried to the next line. A carried word
                    // longer than maxChars still gets a line of its own; when it was the first
                    // word, the line before it is left empty.
                    if (lineLen + wordLen > maxChars)
                        break;

                    line = line + word;
                    lineLen += wordLen;
                    word = "";
                }

                lines.addElement(line);

                // At the end of the text a word that did not fit gets the last line.
                if (!hasNext && word != "")
                    lines.addElement(word);

                // Each newline also adds a blank line, so Hi, newline, Yo gives Hi, an empty line,
                // and Yo.
                if (lineBreak)
                {
                    if (word != "")
                    {
                        lines.addElement(word);
                        word = "";
                    }

                    lines.addElement("");
                }
            }

            lineCount   = lines.size();
            lineHeight  = Fonts.bodyFont.lineHeight;
            // Page count rounds up: 45 lines at 10 per page gives 4, and since 40 < 45 it becomes
            // 5.
            linesPerPage = (bluelava.getScreenHeight() - 16) / lineHeight;
            currentPage = 0;
            pageCount   = lineCount / linesPerPage;

            if (linesPerPage * pageCount < lineCount)
                pageCount++;
        }
        catch (Exception ex)
        {
            // Any failure only prints a trace; lines keeps what was built so far, and the counts
            // keep their old values.
            ex.printStackTrace();
        }
    }

    public final void unload()
    {
        lines = null;
    }

    /**
     * Keys 1 and 3 go back a page and keys 2 and 4 go forward, stopping at the first and last
     * page; key 23 leaves the screen. Every key is reported as handled.
     */
    public final boolean onKey(int keyCode)
    {
        switch (keyCode)
        {
            case 1:
            case 3:
                if (currentPage > 0)
                {
                    currentPage--;
                    bluelava.requestRepaint();
                }
                break;

            case 2:
            case 4:
                if (currentPage < pageCount - 1)
                {
                    currentPage++;
                    bluelava.requestRepaint();
                }
                break;

            case 23:
                bluelava.goBack();
                break;
        }

        return true;
    }

    public final void paint(Graphics gfx, boolean flag)
    {
        int screenW = bluelava.getScreenWidth();

        gfx.setColor(0, 0, 0);
        gfx.fillRect(0, 0, screenW, 203);

        // On the last page, drawing stops at lineCount.
        int start = currentPage * linesPerPage;
        int end = start + linesPerPage;
        int idx;

        if (end > lineCount)
            end = lineCount;

        int y = 4;

        for (idx = start; idx < end; idx++)
        {
            String text = (String)lines.elementAt(idx);
            Fonts.bodyFont.drawString(gfx, text, 0, y, 0);
            y += lineHeight;
        }

        gfx.setColor(0, 0, 128);
        gfx.fillRect(0, 203, screenW, 17);
        Fonts.footerFont.drawString(gfx, Text.strings[Text.backIndex], 2, 205, 0);
        Fonts.footerFont.drawString(gfx, Text.strings[Text.pageIndex] + " " + (currentPage + 1) + " " + Text.strings[Text.ofIndex] + " " + pageCount, 174, 205, 2);
    }
}
