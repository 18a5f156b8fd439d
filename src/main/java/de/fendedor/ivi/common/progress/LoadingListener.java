package de.fendedor.ivi.common.progress;

/**
 * Wird von einem Lader dazu benutzt um laufend seinen Fortschritt anzuzeigen.
 * 
 */
public interface LoadingListener {

   /**
    * The only call that carries a count; beendeLaden is the only one without a text argument.
    */
   public void initVerarbeitung(int anzahl, String ergaenzungstext);

   public void verarbeitungAngefangen(String ergaenzungstext);

   public void verarbeitungFertig(String ergaenzungstext);

   public void beendeLaden();

}
