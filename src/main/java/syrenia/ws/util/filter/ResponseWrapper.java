/*
 * Wraps a servlet response to record the first status set, holding -1 until then. Later 200 or 204
 * calls cannot replace that status, and getStatus reports the first one.
 */
package syrenia.ws.util.filter;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

class ResponseWrapper extends HttpServletResponseWrapper {
    
    private int _status = -1;

    public ResponseWrapper(HttpServletResponse response) throws IOException {
        super(response);
    }
    
    /**
     * Example: setStatus(404) then setStatus(200) sends 404 on; a later setStatus(500) reaches the
     * response as 500, but getStatus still returns 404.
     */
    public void setStatus(int sc){
        if (_status == -1){
            _status = sc;
        } else {
            if (sc == SC_OK || sc == SC_NO_CONTENT){
                sc = _status;//don't update with non-error statuses
            }
        }
        super.setStatus(sc);
    }
    
    public int getStatus(){
        return _status;
    }

}
