/*
 * Plain bean tree for a speech result deserialized from JSON: a result holds a list of word
 * segments, and each segment holds a list of word candidates. The toString methods flatten the
 * tree into text. A result joins the text of each of its segments, a segment joins the w of each
 * of its candidates, so for segments [[w="你"], [w="好"]] the result prints "你好". When a segment has
 * several candidates, all of them are concatenated, not only the first.
 */
package com.neusoft.si.j2clib.base.model;

import java.util.List;

public class SpeechResult {

    private String sn;
    private String ls;
    private String bg;
    private String ed;
    private List<WordSegment> ws;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getLs() {
        return ls;
    }

    public void setLs(String ls) {
        this.ls = ls;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getEd() {
        return ed;
    }

    public void setEd(String ed) {
        this.ed = ed;
    }

    public List<WordSegment> getWs() {
        return ws;
    }

    public void setWs(List<WordSegment> ws) {
        this.ws = ws;
    }

    @Override
    public String toString() {
        String results = "";
        // Segments are joined in list order with no separator.
        for (WordSegment wordSegment : ws) {
            results += wordSegment.toString();
        }
        return results;
    }

    public static class WordSegment {

        private String bg;
        private List<WordCandidate> cw;

        public String getBg() {
            return bg;
        }

        public void setBg(String bg) {
            this.bg = bg;
        }

        public List<WordCandidate> getCw() {
            return cw;
        }

        public void setCw(List<WordCandidate> cw) {
            this.cw = cw;
        }

        @Override
        public String toString() {
            String results = "";
            // Every candidate in the list is appended, not just one.
            for (WordCandidate wordCandidate : cw) {
                results += wordCandidate.toString();
            }
            return results;
        }

        public static class WordCandidate {

            private String w;
            private String sc;

            public String getW() {
                return w;
            }

            public void setW(String w) {
                this.w = w;
            }

            public String getSc() {
                return sc;
            }

            public void setSc(String sc) {
                this.sc = sc;
            }

            @Override
            public String toString() {
                // Returns w unchanged, so a null w prints as "null" in the joined text.
                return w;
            }
        }
    }
}
