/*
 * Pulls the text after "hRet=" and after "status=" out of a response into two string fields; each
 * field is left empty when its key is absent. The hRet value stops at the first carriage return
 * after "hRet", and the status value runs to the end of the text. For example,
 * "hRet=0\r\nstatus=1" gives hRetValue "0" and statusValue "1".
 */
package unnamed;

public final class ResponseParser {
   public String hRetValue;
   public String statusValue;

   public ResponseParser() {
      this.statusValue = "";
      this.hRetValue = "";
   }

   public static ResponseParser parse(String response) {
      ResponseParser result = new ResponseParser();
      if (response == null || response.trim().equals("")) {
         return result;
      } else {
         String text = response;
         int startIndex = 0;
         int endIndex = 0;
         int hRetIndex;
         if ((hRetIndex = text.indexOf("hRet")) > -1) {
            String fromHRet;
            // Character 13 is a carriage return, which marks the end of the hRet line.
            int lineEnd = (fromHRet = text.substring(hRetIndex, text.length())).indexOf(13);
            String hRetLine = fromHRet.substring(0, lineEnd);
            int keyIndex = hRetLine.indexOf("hRet=");
            String pair;
            if ((pair = hRetLine.substring(keyIndex, hRetLine.length())) != null && !pair.trim().equals("")) {
               result.hRetValue = pair.substring(pair.indexOf("=") + 1, pair.length());
            }
         }

         int statusIndex;
         if ((statusIndex = text.indexOf("status")) > -1) {
            text.substring(statusIndex, text.length());
            // The text is cut at "status", so the value taken is everything after the first
            // "status=" from there on.
            int keyIndex = (text = text.substring(statusIndex, text.length())).indexOf("status=");
            String pair;
            if ((pair = text.substring(keyIndex, text.length())) != null && !pair.trim().equals("")) {
               result.statusValue = pair.substring(pair.indexOf("=") + 1, pair.length());
            }
         }

         return result;
      }
   }
}
